/*
 * Package-private class with no members and no behaviour.
 */
package org.dmfs.android.authenticator.provider;

class CodecDefaults
{
}
