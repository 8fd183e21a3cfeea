/*
 * Checked exception with no message or fields; callers must catch or declare it.
 */
package me.pelvevio.johannes.customsoundboard.exception;

public class EmptyNameException extends Exception {
}
