/**
 * One row of /bin/equipment.bin. The bonuses follow the stat order used everywhere else: hp, mp,
 * strength, intelligence, agility, luck, vitality, morale; the armour's element becomes
 * the wearer's.
 */
public class Equipment {
    public short id;
    public byte slot;
    public byte rank;
    public byte tier;
    public short hpBonus;
    public short mpBonus;
    public short strengthBonus;
    public short intelligenceBonus;
    public short agilityBonus;
    public short luckBonus;
    public short vitalityBonus;
    public short moraleBonus;
    public byte element;
}
