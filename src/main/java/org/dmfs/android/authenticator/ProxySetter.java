package org.dmfs.android.authenticator;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpHost;

import app.sync.log.Log2;

/**
 * Sets a proxy for the Android Browser component (WebKit).
 * 
 */
public class ProxySetter
{

	/**
	 * Reads the internal mRequestQueue field of android.webkit.Network. Failures surface as
	 * reflection exceptions.
	 */
	public static Object getRequestQueue(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException,
		NoSuchMethodException, InvocationTargetException
	{
		Class< ? > networkClass = Class.forName("android.webkit.Network");
		if (networkClass != null)
		{
			Object networkObj = invokeMethod(networkClass, "getInstance", new Object[]
			{ context }, Context.class);
			if (networkObj != null)
			{
				return getFieldValue(networkObj, "mRequestQueue");
			}
		}
		return null;
	}


	/**
	 * getDeclaredField searches only the runtime class itself, not its superclasses.
	 */
	private static Object getFieldValue(Object object, String strField) throws IllegalAccessException, NoSuchFieldException
	{
		Field field = object.getClass().getDeclaredField(strField);
		field.setAccessible(true);
		return field.get(object);
	}


	/**
	 * When object is a Class, the method is invoked with that Class as receiver, which suits
	 * static methods such as getInstance. getMethod finds public methods only.
	 */
	private static Object invokeMethod(Object object, String methodName, Object[] params, Class< ? >... types) throws IllegalAccessException,
		NoSuchMethodException, InvocationTargetException
	{
		Class< ? > c = object instanceof Class ? (Class< ? >) object : object.getClass();
		if (types != null)
		{
			Method method = c.getMethod(methodName, types);
			return method.invoke(object, params);
		}
		else
		{
			Method method = c.getMethod(methodName);
			return method.invoke(object);
		}
	}


	/**
	 * On an access failure this returns null after printing the stack trace. The next reflective
	 * step then receives null.
	 */
	private static Object readField(Field field, Object target)
	{
		try
		{
			field.setAccessible(true);
			return field.get(target);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return null;
	}


	private static void setFieldValue(Object object, String strField, Object val) throws IllegalAccessException, NoSuchFieldException
	{
		Field field = object.getClass().getDeclaredField(strField);
		field.setAccessible(true);
		field.set(object, val);
	}


	/**
	 * Set the proxy for the Android WebKit-Browser widget globally
	 * 
	 * @param applicationContext
	 *            The app-wide target context passed to the web view
	 * @param webView
	 *            The {@link WebView} to set the proxy for on newer platforms.
	 * @param proxyHost
	 *            The proxy host to be set
	 * @return true if the proxy could be set, false otherwise
	 */
	public static boolean setProxy(Context applicationContext, WebView webView, HttpHost proxyHost)
	{
		// With no proxy, the system properties are left untouched.
		if (proxyHost == null)
		{
			return false;
		}
		// set the system defaults, too. This way, other http(s) connections made with HTTPUrlConnections are likely to
		// use the
		// proxy, too.
		setSystemProxyProperties(proxyHost);

		try
		{
			// The mechanism depends on platform level: below 14 the RequestQueue field is used, 14
			// and 15 use a WebViewCore static message, and 16 and later use the WebView's Java
			// bridge.
			if (Build.VERSION.SDK_INT < 14)
			{
				// set the global proxy
				Object requestQueueObject = getRequestQueue(applicationContext);
				Log2.debug("ProxySetter", "setting proxy " + proxyHost);
				if (requestQueueObject != null)
				{
					// set the proxy host on the request queue
					setFieldValue(requestQueueObject, "mProxyHost", proxyHost);
					return true;
				}
				return false;
			}
			else if (Build.VERSION.SDK_INT < 16)
			{
				Log2.debug("ProxySetter", "setting proxy " + proxyHost);

				return setProxyHoneycomb(proxyHost);
			}
			else
			{
				return setProxyJellyBean(webView, proxyHost, null);
			}

		}
		catch (Exception e)
		{
			Log2.error("ProxySetter", "could not set proxy", e);
		}
		return false;
	}


	/**
	 * Sets the proxy of the given {@link WebView} via its internal Java bridge.
	 * 
	 * @param webView
	 *            The {@link WebView} to use.
	 * @param proxyHost
	 *            The proxy host to be set.
	 * @param excludes
	 *            A comma separated list of hosts to exclude from using the proxy.
	 * @return true if the proxy could be set, false otherwise
	 */
	public static boolean setProxyJellyBean(WebView webView, HttpHost proxyHost, String excludes)
	{
		// Walks WebView, then WebViewClassic, mWebViewCore, mBrowserFrame and the static
		// sJavaBridge. Any failure along the way, including a missing hidden class, is caught and
		// yields false.
		try
		{
			Class< ? > wvcClass = Class.forName("android.webkit.WebViewClassic");
			Class< ? > wvClass = Class.forName("android.webkit.WebView");
			Method fromWebViewMethod = wvcClass.getDeclaredMethod("fromWebView", wvClass);

			Object webViewClassic = fromWebViewMethod.invoke(null, webView);
			Object webViewCore = readField(wvcClass.getDeclaredField("mWebViewCore"), webViewClassic);
			Object browserFrame = readField(Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame"), webViewCore);
			Object sJavaBridge = readField(Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge"), browserFrame);
			Constructor< ? > proxyPropertiesConstructor = Class.forName("android.net.ProxyProperties").getConstructor(String.class, int.class, String.class);

			Class< ? > javaBridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");
			Method updateProxyMethod = javaBridgeClass.getDeclaredMethod("updateProxy",
				new Class[]
				{ Class.forName("android.net.ProxyProperties") });
			// excludes is handed unchanged to ProxyProperties and may be null.
			updateProxyMethod.invoke(sJavaBridge, proxyPropertiesConstructor.newInstance(proxyHost.getHostName(), proxyHost.getPort(), excludes));

			return true;

		}
		catch (Exception e)
		{
			Log2.error("ProxySetter", "could not set proxy for Jelly Bean ", e);
			return false;

		}
	}


	// failures are passed on to the caller
	private static boolean setProxyHoneycomb(HttpHost proxyHost) throws ClassNotFoundException, NoSuchMethodException, InstantiationException,
		IllegalAccessException, InvocationTargetException
	{
		Class< ? > webViewCoreClass = null;
		Class< ? > proxyPropertiesClass = null;
		Method m;
		Constructor< ? > proxyConstructor;

		webViewCoreClass = Class.forName("android.webkit.WebViewCore");
		proxyPropertiesClass = Class.forName("android.net.ProxyProperties");

		if (webViewCoreClass != null && proxyPropertiesClass != null)
		{
			// getDeclaredMethod also finds non-public methods, and setAccessible lets the invoke
			// below reach them.
			m = webViewCoreClass.getDeclaredMethod("sendStaticMessage", int.class, Object.class);
			proxyConstructor = proxyPropertiesClass.getConstructor(String.class, int.class, String.class);

			m.setAccessible(true);
			proxyConstructor.setAccessible(true);

			Object properties = proxyConstructor.newInstance(proxyHost.getHostName(), proxyHost.getPort(), null);
			Object[] args = new Object[2];
			// Method.invoke unboxes this Integer to the int parameter. The method is static, so
			// the receiver is null.
			args[0] = Integer.valueOf(193);
			args[1] = properties;

			m.invoke(null, args);
			return true;
		}
		return false;
	}


	/**
	 * These properties apply to the whole process, and http and https get the same host and port.
	 */
	private static void setSystemProxyProperties(HttpHost proxyHost)
	{
		System.setProperty("http.proxyHost", proxyHost.getHostName());
		System.setProperty("http.proxyPort", Integer.toString(proxyHost.getPort()));
		System.setProperty("https.proxyHost", proxyHost.getHostName());
		System.setProperty("https.proxyPort", Integer.toString(proxyHost.getPort()));
	}
}
