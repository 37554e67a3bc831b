package org.dmfs.android.davpush;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import app.client.xml.parser.ConfigBase;
import lib.core.http.DavHttpClient;
import lib.core.http.DavSession;
import lib.core.push.PushConnector;
import lib.core.push.ResponseFactory;
import lib.core.push.exceptions.PushIoException;
import lib.core.push.exceptions.PushProtocolException;
import lib.core.push.exceptions.PushServerException;
import lib.core.push.response.BufferedResponse;
import app.client.xml.parser.ProviderCollector;
import app.client.xml.parser.ProviderParseException;
import app.client.xml.parser.ProviderParser;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter;
import xml.serial.SerializerContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.dmfs.android.davpush.client.TransportSettings;
import org.dmfs.android.davpush.config.PushHandlerConfig;
import org.dmfs.android.davpush.config.PushHandlerConfig.Handler;
import org.dmfs.android.davpush.config.SubscriptionConfig;
import org.dmfs.android.davpush.config.SubscriptionConfig.AccountState;
import org.dmfs.android.davpush.config.SubscriptionConfig.TopicState;
import org.dmfs.android.davpush.subscription.SubscribeHandler;
import org.dmfs.android.davpush.subscription.SubscribeRequest;
import org.dmfs.android.davpush.subscription.Transport;
import org.dmfs.android.davpush.transport.TransportHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * IntentService that keeps per-account push subscriptions in a file and picks a transport handler
 * for each account. It also passes incoming GCM messages to the handlers and serves bound clients
 * through ServiceBinder.
 */
public class PushService extends IntentService implements org.dmfs.android.davpush.client.PushService, SyncTrigger {
    /**
     * Abstract so ServiceBinder can be both a Binder and a client.PushService; being an inner class, it
     * needs an enclosing PushService to construct.
     */
    public abstract class LocalBinder extends Binder implements org.dmfs.android.davpush.client.PushService {
    }

    private AccountManager accountManager;

    private DavHttpClient httpClient;

    /**
     * Set to <code>true</code> if data has been changed and the account states need to be saved.
     */
    private boolean dirty = false;

    /**
     * Keyed by transport URI. It stays null if the meta-data lookup in onCreate fails and is empty
     * if the handler resource cannot be parsed.
     */
    private Map<URI, Handler> transportHandlers;

    /**
     * Wrapped in a synchronized map in onCreate, since both binder callers and the onHandleIntent
     * worker thread use it.
     */
    private Map<Account, AccountState> accountStates;

    private final IBinder binder = new ServiceBinder(this);

    public PushService() {
        super("PushService");
    }

    /**
     * Retrieve the {@link File} that contains the {@link SubscriptionConfig}.
     *
     * @return The {@link File} containing the subscriptions.
     */
    private static File subscriptionsFile(Context context) {
        // Lives in the app's private files directory; the load and save code both use this name.
        return new File(context.getFilesDir(), "com.davpush.subscriptions.xml");
    }

    /**
     * Any XML, IO or provider parse error returns an empty map, so callers hold no handlers.
     */
    private static Map<URI, Handler> loadTransportHandlers(Context context, int handlerConfigId) {
        XmlResourceParser xmlResource = context.getResources().getXml(handlerConfigId);
        try {
            ProviderParser parser = new ProviderParser(xmlResource, new ConfigBase());
            parser.setNamespace(PushHandlerConfig.namespace);
            Map<URI, Handler> transportHandlers = parser.parse(PushHandlerConfig.handlersKey, null,
                    new ProviderCollector());

            // filter out handlers that are not supported by this client
            for (URI uri : new HashSet<URI>(transportHandlers.keySet())) {
                if (!transportHandlers.get(uri).getGateway().isAvailable(context)) {
                    transportHandlers.remove(uri);
                }

            }
            return transportHandlers;

        } catch (XmlPullParserException e) {
            return new HashMap<URI, Handler>(0);
        } catch (IOException e) {
            return new HashMap<URI, Handler>(0);
        } catch (ProviderParseException e) {
            return new HashMap<URI, Handler>(0);
        } finally {
            xmlResource.close();
        }
    }

    /**
     * Load the {@link AccountState}s from the given {@link File}.
     *
     * @param subscriptionsFile The {@link File} containing an xml with the subscriptions. An empty {@link Map} is returned if the file can't be
     *                          read.
     * @return The {@link Map} of {@link AccountState}s.
     */
    private static Map<Account, AccountState> loadAccountStates(File subscriptionsFile) {
        // Any failure, including a missing file on first start, falls back to an empty map, so the
        // service starts with no subscriptions.
        FileReader reader = null;
        try {
            XmlPullParserFactory xppFactory = XmlPullParserFactory.newInstance();
            xppFactory.setNamespaceAware(true);
            XmlPullParser xpp = xppFactory.newPullParser();
            reader = new FileReader(subscriptionsFile);
            xpp.setInput(reader);
            ProviderParser parser = new ProviderParser(xpp);
            parser.setNamespace(SubscriptionConfig.namespace);
            Map<Account, AccountState> newAccountStates = parser.parse(SubscriptionConfig.subscriptionsKey, null,
                    new ProviderCollector());
            if (newAccountStates != null) {
                return newAccountStates;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ProviderParseException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new HashMap<Account, AccountState>(8);
    }

    /**
     * Subscribe for the monitoring of DAV resources.
     *
     * @param subscribeUri The target address to subscribe to.
     * @param transport    {@link Transport} object containing the address of the transport that will be used for the incoming messages.
     * @param topicNames   The names of the topics that will be monitored.
     * @param expiration   UNIX timestamp when the push should expire.
     * @return The topics returned by the server or <code>null</code> if the push request has failed.
     */
    private static Set<String> subscribe(PushConnector connection, URI subscribeUri, Transport transport, Set<String> topicNames,
                                         long expiration) {

        // Every push error is logged and mapped to null; callers treat null as a failed request.
        try {
            return connection.subscribe(subscribeUri, new BufferedResponse<>(new SubscribeHandler(new SubscribeRequest(transport, topicNames,
                    expiration)), 65536), ResponseFactory.create());
        } catch (PushProtocolException e) {
            Log.e("PushService", "Can't subscribe for push", e);
        } catch (PushIoException e) {
            Log.e("PushService", "Can't subscribe for push", e);
        } catch (PushServerException e) {
            Log.e("PushService", "Can't subscribe for push", e);
        }
        return null;

    }

    /**
     * Get the {@link Handler} with the highest priority that has its fallback flag set.
     *
     * @return The {@link Handler} or <code>null</code> if there is none.
     */
    private Handler defaultHandler() {
        // Sorts a copy so the handler map is left as it is; HandlerPriorityComparator puts the
        // highest priority first.
        List<Handler> sortedHandlers = new ArrayList<Handler>(transportHandlers.values());
        Collections.sort(sortedHandlers, new HandlerPriorityComparator(this));
        for (Handler handler : sortedHandlers) {
            if (handler.fallback) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Picks the gateway for an account. It keeps the account's recorded transport if the server
     * still lists it, otherwise takes the best match among offered transports. Returns null for
     * null transports or when nothing usable is offered.
     */
    private TransportHandler selectTransport(Map<URI, TransportSettings> transports, URI accountUri) {
        Handler selectedHandler;
        if (transports == null) {
            return null;
        }

        // Keeps the account on its current transport when the server still lists it and a local
        // handler for it exists.
        if (accountUri != null && transports.containsKey(accountUri) && transportHandlers.containsKey(accountUri)) {
            selectedHandler = transportHandlers.get(accountUri);
        } else {
            // pick the transport handler with the best score

            Set<URI> availableUris = new HashSet<URI>(transports.keySet());
            // Only transports both offered by the server and backed by a local handler count.
            availableUris.retainAll(transportHandlers.keySet());

            switch (availableUris.size()) {
                case 0:
                    // ANY_TRANSPORT names no type, so the highest-priority fallback handler is
                    // used.
                    if (transports.containsKey(TransportSettings.ANY_TRANSPORT)) {
                        // if ANY_TRANSPORT is supported return the default handler as it is not clear what type of transport that should be.
                        Handler defaultHandler = defaultHandler();
                        return defaultHandler != null ? defaultHandler.getGateway() : null;
                    } else {
                        // no usable handler
                        return null;
                    }
                case 1:
                    // only one transport handler supported, use that one.
                    selectedHandler = transportHandlers.get(availableUris.iterator().next());
                    break;
                default:
                    // multiple transports available, select based on priority
                    int bestPriority = Integer.MIN_VALUE;
                    selectedHandler = null;
                    for (URI uri : availableUris) {
                        Handler newHandler = transportHandlers.get(uri);
                        if (newHandler.priority > bestPriority) {
                            bestPriority = newHandler.priority;
                            selectedHandler = newHandler;
                        }
                    }

            }
        }
        return selectedHandler.getGateway();
    }

    /**
     * Save the {@link Map} of {@link AccountState}s.
     *
     * @param targetFile    The {@link File} to save it to.
     * @param accountStates The {@link Map} of {@link AccountState}s.
     */
    private static void saveAccountStates(File targetFile, Map<Account, AccountState> accountStates) {
        // Errors are only printed; callers get no signal that the save failed.
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(targetFile);
            SerializerContext context = new SerializerContext(SubscriptionConfig.namespace);
            SerializationWriter serializer = new SerializationWriter();
            serializer.setOutput(context, fileWriter);
            serializer.writeDocument(context, SubscriptionConfig.subscriptionsKey, accountStates);
            fileWriter.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SerializationException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pass an incoming push message to the transport handler of every account.
     *
     * @param senderId Unused.
     * @param extras   The extras of the push message.
     */
    private void syncAllAccounts(String senderId, Bundle extras) {
        // Accounts whose recorded transport URI has no loaded handler are skipped. senderId is not
        // used.
        Iterator<AccountState> accountIterator = accountStates.values().iterator();
        while (accountIterator.hasNext()) {
            AccountState accountState = accountIterator.next();
            Handler handler = transportHandlers.get(accountState.getUri());
            if (handler != null) {
                handler.getGateway().onMessage(this, accountState, extras, this);
            }
        }
    }

    /**
     * Checks if the given account is contained within a list of accounts.
     *
     * @param object   The account to search for.
     * @param accounts The list of accounts to search in.
     * @return <code>true</code> if the given account is present, <code>false</code> otherwise.
     */
    private static boolean containsAccount(Account object, Account[] accounts) {
        // Relies on Account.equals, which compares name and type.
        for (Account account : accounts) {
            if (account.equals(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates missing account and authority entries on demand and re-enables the topic with the
     * new token. Nothing is written to disk here.
     */
    @Override
    public void subscribe(Account account, String authority, String topic, String registrationId, int expiration) {
        AccountState accountState = accountStates.get(account);
        if (accountState == null) {
            accountState = new AccountState(account);
            accountStates.put(account, accountState);
        }

        Map<String, TopicState> topicList = accountState.getAuthority(authority);
        if (topicList == null) {
            topicList = new HashMap<String, TopicState>(16);
            accountState.putAuthority(authority, topicList);
        }
        TopicState topicState = topicList.get(topic);
        if (topicState == null) {
            topicState = new TopicState();
            topicState.name = topic;
            // -1 makes now minus lastSubscribed exceed any half TTL, so the next transport
            // subscribe renews all topics. It also fails the lastSubscribed > 0 test, so the topic
            // is never pruned before its first subscription.
            topicState.lastSubscribed = -1L;
        }
        topicState.clientToken = registrationId;
        // Seconds to milliseconds, e.g. 604800 becomes 604800000, which is seven days.
        topicState.ttl = (int) Math.min(expiration * 1000L, Integer.MAX_VALUE);
        topicState.enabled = true;
        topicList.put(topic, topicState);
        // Marks the states so onDestroy saves them.
        dirty = true;
    }

    @Override
    public void triggerSync(AccountState accountState, String authority) {

        Bundle extras = new Bundle();
        // Marks the requested sync as triggered by a push message.
        extras.putBoolean("org.dmfs.pushframework.PUSH_TRIGGER", true);
        ContentResolver.requestSync(accountState.getAccount(), authority, extras);
    }

    /**
     * Sends one subscription request covering all topics of this account and authority. Returns
     * false when there is nothing to subscribe or no usable transport. Returns true when the
     * transport needs no subscription or a request was attempted, even if it failed.
     */
    @Override
    public boolean subscribe(final Account account, final String authority, final Map<URI, TransportSettings> supportedTransports, final URI host,
                             final KeyStore ks, final X509HostnameVerifier hostnameVerifier, final ClientConfigurer clientConfig) {

        AccountState accountState = accountStates.get(account);
        if (accountState == null) {
            return false;
        }
        Map<String, TopicState> topicStates = accountState.getAuthority(authority);
        if (topicStates == null || topicStates.size() == 0) {
            return false;
        }

        TransportHandler transportHandler = selectTransport(supportedTransports, accountState.getUri());
        if (transportHandler == null) {
            return false;
        }

        TransportSettings transportSettings = supportedTransports.get(transportHandler.getUri());
        // 604800000 ms is seven days, used when the server settings do not list the chosen
        // transport.
        int maxExpiration = transportSettings != null ? transportSettings.getExpirationMillis() : 604800000;

        long now = System.currentTimeMillis();
        boolean isRenewAll = false;
        // Iterates a copy so topics can be removed from topicStates inside the loop.
        Iterator<TopicState> topicStateIterator = new HashSet<TopicState>(topicStates.values()).iterator();
        while (topicStateIterator.hasNext()) {
            TopicState topicState = topicStateIterator.next();

            // renew subscription if it has expired at its half live.
            isRenewAll |= now - topicState.lastSubscribed > topicState.ttl / 2;

            // The request uses the shortest TTL among the transport and all topics.
            maxExpiration = Math.min(maxExpiration, topicState.ttl);

            // Only disabled topics that were subscribed at least once and are past their full TTL
            // are dropped.
            if (!topicState.enabled && topicState.lastSubscribed > 0 && now - topicState.lastSubscribed > topicState.ttl) {
                topicStates.remove(topicState.name);
            }

        }
        // An authority left with no topics is removed and no request is sent.
        if (topicStates.size() == 0) {
            accountState.removeAuthority(authority);
            return false;
        }

        // A null token means the transport needs no server subscription right now.
        String transportClientToken = transportHandler.updateRegistration(this, accountState, transportSettings, isRenewAll);

        if (transportClientToken == null) {
            // no subscription needed at this point.
            return true;
        } else {

            Transport transport = new Transport(transportHandler.getUri(), transportClientToken);

            try {
                // prepare client
                httpClient.setKeyStore(ks);
                httpClient.setHostnameVerifier(hostnameVerifier);
                DavSession session = httpClient.createSession();
                session.setPreemptiveAuth(true);
                if (!"gateway.example".equals(host.getAuthority())) {
                    clientConfig.configure((AbstractHttpClient) session.getClient());
                }

                // Absolute expiry in ms, e.g. now plus 604800000 for seven days from now.
                long expirationTs = maxExpiration + now;
                Set<String> topicNames = topicStates.keySet();
                Set<String> acceptedTopicNames = subscribe(session, host, transport, topicNames, expirationTs);

                // TODO: check how to handle rejected topic names.
                if (acceptedTopicNames != null && acceptedTopicNames.size() > 0) {
                    for (String nonAcceptedTopic : acceptedTopicNames) {
                        topicStates.remove(nonAcceptedTopic);
                    }

                    subscribe(session, host, transport, topicStates.keySet(), expirationTs);
                }

                // Subscription is renewed at the half of the TTL. Thus renewal time is the time of the last subscription.
                Iterator<TopicState> it = topicStates.values().iterator();
                while (it.hasNext()) {
                    it.next().lastSubscribed = now;
                }

                // Remembers the used transport so selectTransport prefers it on the next call.
                accountState.setUri(transport.transportUri);

                // save subscriptions.
                saveAccountStates(subscriptionsFile(this), accountStates);
                dirty = false;

            } catch (NoSuchElementException e) {
                Log.e("PushService", "Can't subscribe for push", e);
            } catch (IOException e) {
                Log.e("PushService", "Can't subscribe for push", e);
            } catch (NoSuchAlgorithmException e) {
                Log.e("PushService", "Can't subscribe for push", e);
            } catch (KeyStoreException e) {
                Log.e("PushService", "Can't subscribe for push", e);
            }

            return true;
        }
    }

    @Override
    public String getRegistrationId(Account account) {
        AccountState accountState = accountStates.get(account);
        // Null when the account has no recorded state.
        return accountState == null ? null : accountState.getClientToken();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reads the handler resource ID from this service's manifest meta-data; if the service is
        // not found, transportHandlers stays null.
        try {
            // load the transport handlers
            int handlersResourceId = getPackageManager().getServiceInfo(new ComponentName(this, getClass()), PackageManager.GET_META_DATA).metaData
                    .getInt("org.dmfs.davpush.TRANSPORT_HANDLERS");
            transportHandlers = loadTransportHandlers(this, handlersResourceId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        accountManager = AccountManager.get(this);
        accountStates = Collections.synchronizedMap(loadAccountStates(subscriptionsFile(this)));
        httpClient = new DavHttpClient();
        httpClient.addAuthScheme(new BasicSchemeFactory(), true);
        httpClient.setUserAgent("pushservice");
        httpClient.setFollowRedirects(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves only when states changed since the last save.
        if (dirty) {
            saveAccountStates(subscriptionsFile(this), accountStates);
        }
    }

    /**
     * Tasks that are run by this IntentService may be:
     * <ul>
     * <li>org.dmfs.push.VERIFY_ACCOUNTS: removes the subscriptions of accounts that no longer exist.
     * <li>push (GCM message): the message is passed to the transport handlers of all accounts.
     * </ul>
     */
    @Override
    protected void onHandleIntent(Intent data) {
        // VERIFY_ACCOUNTS drops the states of accounts no longer on the device; any other intent
        // is treated as a GCM message.
        if ("org.dmfs.push.VERIFY_ACCOUNTS".equals(data.getAction())) {

            Account[] existingAccounts = accountManager.getAccounts();
            // Iterates a copy of the keys so accounts can be removed from accountStates inside the
            // loop.
            Iterator<Account> accountIterator = new HashSet<Account>(accountStates.keySet()).iterator();
            while (accountIterator.hasNext()) {
                Account iteratorObject = accountIterator.next();
                if (!containsAccount(iteratorObject, existingAccounts)) {
                    accountStates.remove(iteratorObject);
                    dirty = true;
                }
            }
        } else {
            Bundle extras = data.getExtras();
            String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(data);
            // Empty extras carry nothing to forward. Only the "gcm" message type reaches the
            // handlers, not deleted-message or send-error notices.
            if (!extras.isEmpty()) {
                String senderId = extras.getString("from");
                if ("gcm".equals(messageType)) {
                    syncAllAccounts(senderId, extras);
                }
            }
        }

    }

}
