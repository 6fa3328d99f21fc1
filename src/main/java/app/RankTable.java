/*
 * Adds no members, passing ThresholdTable's thresholds on to implementers.
 */
package app;

interface RankTable extends ThresholdTable {
}
