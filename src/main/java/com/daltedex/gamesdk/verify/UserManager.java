/*
 * Declares an empty class with no fields or methods.
 */
package com.daltedex.gamesdk.verify;

public class UserManager {
}
