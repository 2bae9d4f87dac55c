/**
 * One row of /bin/skill.bin, filled by GameCanvas.parseSkill. category 0 is a strike
 * (BattleMath.skillDamage), 1 a spell (magicDamage), 2 a heal (healAmount); cost is the mp it takes.
 */
public class Skill {
    public short id;
    public byte type;
    public byte category;
    public byte target;
    public byte range;
    public short cost;
    public short power;
    public byte hitCount;
    public short duration;
    public byte castTime;
    public byte cooldown;
    public short basePower;
    public byte element;
    public byte status;
    public byte flag;
    public byte[] effects;
    public short height;
}
