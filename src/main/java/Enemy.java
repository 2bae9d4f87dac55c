/**
 * A monster in battle, read from its /bin/monster.bin record by LoadingScene.readMonsterData.
 * baseExp is the experience it gives.
 */
public class Enemy extends Character {
    public short monsterId;
    public short origId;
    public short baseExp;
    /** Two skill rows of id and level end each monster.bin record. */
    public short[][] skills = new short[2][2];

    public Enemy(short monsterId) {
        this.monsterId = monsterId;
    }
}
