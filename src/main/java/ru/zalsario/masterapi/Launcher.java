/*
 * Declares an empty class with no fields or methods, so it holds no behavior.
 */
package ru.zalsario.masterapi;

public class Launcher {
}
