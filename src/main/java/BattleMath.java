/**
 * Static combat formulas that turn Character stats and GameCanvas.randomInt rolls into hit, evade,
 * damage, heal, experience, level and surprise results. The three damage methods share one shape:
 * an attack-minus-defence difference, times 3 on a critical or 2 otherwise, times a random 80 to
 * 120 factor, divided back down and floored at 1. The skill and magic forms also weight the result
 * by hitChanceTable and by skill level. Only levelsGained writes to a Character.
 */
public class BattleMath {
   /**
    * Indexed [defender.element][skill.element], so both elements must be 0 to 5. The damage
    * formulas divide by 2000 instead of 200, so an entry of 10 scales the same as baseDamage.
    */
   static final byte[][] hitChanceTable = new byte[][]{{10, 10, 10, 10, 10, 10}, {10, 10, 6, 10, 15, 10}, {10, 15, 10, 10, 10, 6}, {10, 10, 10, 10, 6, 15}, {10, 6, 10, 15, 10, 10}, {10, 10, 15, 6, 10, 10}};

   public static boolean rollHit(Character attacker) {
      return GameCanvas.randomInt(0, 99) <= attacker.morale;
   }

   public static boolean rollEvade(Character attacker, Character defender) {
      int threshold = attacker.vitality * 120 / (attacker.vitality + defender.vitality) + 35;
      return GameCanvas.randomInt(0, 99) > threshold;
   }

   public static int baseDamage(Character attacker, Character defender, boolean critical) {
      // Strength 50 against intelligence 20, no critical, random 20: 30 * 2 * 100 / 200 = 30. A
      // difference of zero or less still deals 1.
      return Math.max(1, (attacker.strength - defender.intelligence) * (critical ? 3 : 2) * (80 + GameCanvas.randomInt(0, 40)) / 200);
   }

   public static int skillDamage(Character attacker, Character defender, Skill skill, boolean critical, int skillLevel) {
      // Power 40, agility 20, luck 10, entry 10, no critical, random 20, level 1: 60 * 10 * 2 *
      // 100 / 2000 = 60, then 60 * 30 / 30 = 60.
      return Math.max(1, (skill.basePower + attacker.agility * 3 / 2 - defender.luck) * hitChanceTable[defender.element][skill.element] * (critical ? 3 : 2) * (80 + GameCanvas.randomInt(0, 40)) / 2000 * (29 + skillLevel) / 30);
   }

   public static int magicDamage(Character attacker, Character defender, Skill skill, boolean critical, int skillLevel) {
      return Math.max(1, (skill.basePower + attacker.strength * 3 / 2 - defender.intelligence) * hitChanceTable[defender.element][skill.element] * (critical ? 3 : 2) * (80 + GameCanvas.randomInt(0, 40)) / 2000 * (29 + skillLevel) / 30);
   }

   public static int healAmount(Character caster, Skill skill, int skillLevel) {
      return skill.basePower + 2 * caster.agility * (90 + GameCanvas.randomInt(0, 20)) / 100 * (24 + skillLevel) / 25;
   }

   public static int totalExpShare(Character[] enemies, Character receiver) {
      int total = 0;
      int spare = 0;

      for(int i = 0; i < enemies.length; ++i) {
         int adjusted = ((Enemy) enemies[i]).baseExp * (100 + 15 * (enemies[i].level - receiver.level)) / 100;
         // baseExp 100 against an enemy 2 levels higher gives 130. One 8 levels lower gives -20,
         // which is lifted to the floor of 10. The cast means every entry must be an Enemy.
         int share = Math.max(((Enemy) enemies[i]).baseExp / 10, Math.min(((Enemy) enemies[i]).baseExp * 150 / 100, adjusted));
         total += share;
      }

      return Math.max(total, 1);
   }

   /**
    * Spends the exp pool level by level and leaves the next threshold in nextLevelExp. level
    * itself is not changed. Level 2 with spriteIndex 0 needs 140.
    */
   public static int levelsGained(Character character) {
      int level = character.level;

      while(true) {
         int needed;
         if (level == 1) {
            needed = 50;
            character.nextLevelExp = 50;
         } else {
            needed = character.spriteIndex == 0 ? 100 : 110;
            character.nextLevelExp = needed += 20 * level;
         }

         if (character.exp < needed) {
            return level - character.level;
         }

         ++level;
         character.exp -= needed;
      }
   }

   public static boolean rollSurprise(Character[] party, Character[] enemies) {
      int roll = GameCanvas.randomInt(1, 100);
      int partyLevel = 0;
      int enemyLevel = 0;

      for(int i = 0; i < party.length; ++i) {
         if (party[i].canFight) {
            partyLevel = Math.max(partyLevel, party[i].level);
         }
      }

      for(int i = 0; i < enemies.length; ++i) {
         if (enemies[i].canFight) {
            enemyLevel = Math.max(enemyLevel, enemies[i].level);
         }
      }

      // Party best 10 against enemy best 5 gives 50, so rolls 1 to 50 succeed. A side with no
      // fighter counts as level 0.
      int chance = 40 + 2 * (partyLevel - enemyLevel);
      return roll <= chance;
   }
}
