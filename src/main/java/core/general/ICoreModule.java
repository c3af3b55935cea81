/*
 * Empty marker interface that the database, maps and sync contracts all extend.
 */
package core.general;

public interface ICoreModule {

}
