/*
 * Marker interface with no methods; LbsManager implements it.
 */
package app.lbs.operation;

public interface LbsSessionListener {
}
