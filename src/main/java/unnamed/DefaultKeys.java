package unnamed;

/**
 * Adds nothing; it is a concrete, final subclass exposing the abstract GameConstants' static
 * members.
 */
public final class DefaultKeys extends GameConstants {

}
