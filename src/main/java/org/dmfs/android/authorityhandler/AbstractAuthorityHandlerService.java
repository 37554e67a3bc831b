/*
 * An empty abstract Android Service base that declares no members.
 */
package org.dmfs.android.authorityhandler;

import android.app.Service;


public abstract class AbstractAuthorityHandlerService extends Service
{

}
