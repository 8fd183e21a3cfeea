package app.tasks;

/**
 * Marks the synthetic constructor parameter of a package-private constructor.
 */
final class ConstructorAccess {
}
