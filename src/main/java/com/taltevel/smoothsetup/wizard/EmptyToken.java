/*
 * Declares an empty package-private class with nothing inside it.
 */
package com.taltevel.smoothsetup.wizard;

class EmptyToken
{
}
