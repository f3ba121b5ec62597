/*
 * Abstract Runnable with no members of its own; subclasses supply run.
 */
package app.auth;

abstract class BaseTask implements Runnable {
}
