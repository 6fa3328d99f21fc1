/*
 * Holds a single shared constant, thresholds, which buildThresholds fills once when the interface
 * is initialized. The array has 68 slots: index 0 keeps its default of 0, and indices 1 through 67
 * rise strictly from 1131 to 65974, so the entries are in ascending order. Classes implementing
 * RankTable or IndexTable inherit the field, which lets GameMenu refer to it unqualified.
 */
package app;

interface ThresholdTable {

    /**
     * As an interface field this is implicitly public static final. The reference is fixed, but
     * the elements remain writable by any code that can reach it.
     */
    int[] thresholds = buildThresholds();

    /**
     * Static interface method, used only by the field initializer above, and it returns a new
     * array.
     */
    static int[] buildThresholds() {
        int[] values = new int[68];

        values[1] = 1131;
        values[2] = 2145;
        values[3] = 2943;
        values[4] = 4047;
        values[5] = 5172;
        values[6] = 6189;
        values[7] = 7296;
        values[8] = 7980;
        values[9] = 9227;
        values[10] = 10319;
        values[11] = 10595;
        values[12] = 11765;
        values[13] = 12575;
        values[14] = 13479;
        values[15] = 14760;
        values[16] = 16041;
        values[17] = 17636;
        values[18] = 18329;
        values[19] = 19073;
        values[20] = 19790;
        values[21] = 20615;
        values[22] = 21044;
        values[23] = 21869;
        values[24] = 23090;
        values[25] = 24258;
        values[26] = 25718;
        values[27] = 26618;
        values[28] = 27803;
        values[29] = 28724;
        values[30] = 29636;
        values[31] = 30488;
        values[32] = 31411;
        values[33] = 31864;
        values[34] = 32821;
        values[35] = 33916;
        values[36] = 34804;
        values[37] = 35890;
        values[38] = 37141;
        values[39] = 37930;
        values[40] = 38974;
        values[41] = 40015;
        values[42] = 41158;
        values[43] = 42483;
        values[44] = 43518;
        values[45] = 44256;
        values[46] = 45462;
        values[47] = 46614;
        values[48] = 47571;
        values[49] = 48759;
        values[50] = 49848;
        values[51] = 50913;
        values[52] = 51660;
        values[53] = 52833;
        values[54] = 53756;
        values[55] = 54361;
        values[56] = 55402;
        values[57] = 56395;
        values[58] = 57533;
        values[59] = 58658;
        values[60] = 59753;
        values[61] = 60485;
        values[62] = 61637;
        values[63] = 62870;
        values[64] = 64015;
        values[65] = 65116;
        values[66] = 65557;
        values[67] = 65974;
        return values;
    }
}
