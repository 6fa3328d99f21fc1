/*
 * Constant int arrays shared by implementers. All are empty except rangeH, which holds 13-17, and
 * rangeK, which holds 21-27.
 */
package app;

interface IndexTable extends ThresholdTable {

    int[] zeroList = {};
    int[] listA = {};
    int[] listB = {};
    int[] listC = {};
    int[] listD = {};
    int[] listE = {};
    int[] listF = {};
    int[] listG = {};
    int[] rangeH = {13, 14, 15, 16, 17};
    int[] listI = {};
    int[] listJ = {};
    int[] rangeK = {21, 22, 23, 24, 25, 26, 27};
    int[] listL = {};
    int[] listM = {};
}
