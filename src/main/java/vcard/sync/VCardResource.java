/*
 * Wraps one contact resource on a CardDAV server as a container of per-property entities, so a
 * sync engine can compare, merge and upload it. A static registry, filled once from package-wide
 * flags, maps vCard property names to entity classes for parsing, and local item types to entity
 * classes for mirroring. Reading calls getEntities, which fetches the card, repairs it and turns
 * each property into an entity. Writing goes through attach or nextEntity, then run, which writes
 * every entity back into the card, normalizes it and puts or deletes it on the server. The fields
 * syncState, href and etag carry the server state between these calls.
 */
package vcard.sync;

import android.text.TextUtils;
import android.text.format.Time;

import caldav.CardDavSync;
import caldav.error.DavException;
import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import norvavo.parser.exceptions.VCardParseException;
import app.sync.vcard.AddressEntity;
import app.sync.vcard.AnniversaryEntity;
import app.sync.vcard.BirthdayEntity;
import app.sync.vcard.DisplayNameEntity;
import app.sync.vcard.EmailEntity;
import app.sync.vcard.GroupEntity;
import app.sync.vcard.ImEntity;
import app.sync.vcard.MemberEntity;
import app.sync.vcard.NicknameEntity;
import app.sync.vcard.NoteEntity;
import app.sync.vcard.OrganizationEntity;
import app.sync.vcard.PhoneticFirstNameEntity;
import app.sync.vcard.PhoneticLastNameEntity;
import app.sync.vcard.PhoneticMiddleNameEntity;
import app.sync.vcard.StructuredNameEntity;
import app.sync.vcard.entity.VCardEntity;
import app.sync.vcard.VCardPhoneEntity;
import app.sync.vcard.VCardPhotoEntity;
import app.sync.vcard.VCardRelatedNameEntity;
import app.sync.vcard.VCardRoleEntity;
import app.sync.vcard.VCardTitleEntity;
import app.sync.vcard.VCardUrlEntity;
import app.visit.CancelFlag;
import app.visit.EntityContainer;
import app.visit.VisitException;
import h.a.x.entity.Item;
import app.visit.entity.property.MultiFieldItem;
import app.visit.entity.property.ModifiedItem;
import app.visit.entity.property.CodedItem;
import app.visit.entity.property.ContainerItem;
import app.visit.entity.property.DatedItem;
import app.visit.entity.property.DescribedItem;
import app.visit.entity.property.FormattedItem;
import app.visit.entity.property.IdentifiedItem;
import app.visit.entity.property.KeyedItem;
import app.visit.entity.property.LinkItem;
import app.visit.entity.property.LocatedItem;
import app.visit.entity.property.NamedTypedItem;
import app.visit.entity.property.PathItem;
import app.visit.entity.property.PrefixedItem;
import app.visit.entity.property.SizedItem;
import app.visit.entity.property.SortedItem;
import app.visit.entity.property.TextItem;
import app.visit.entity.property.TitledItem;
import app.visit.entity.property.TypedItem;
import app.visit.entity.property.TypedNamedItem;
import app.visit.entity.property.UrlDataItem;
import app.visit.entity.property.ValueItem;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.conn.ConnectTimeoutException;
import org.dmfs.norvavo.vcard.StructuredTextEntity;
import org.dmfs.norvavo.vcard.TextEntity;
import org.dmfs.norvavo.vcard.TextListEntity;
import org.dmfs.norvavo.vcard.VCard;
import org.dmfs.utils.StringUtils;

/**
 * A vCard resource and the entities it contains.
 */
public class VCardResource implements ContainerItem, EntityContainer
{
    private static final String TAG = "org.dmfs.vcardadapter.VCardAdapter";

    protected ContainerItem parent = null;

    /**
     * Set only once registerAllTypes has actually run; constructors check it because the static
     * block may run while the package state is not yet initialized.
     */
    private static boolean initialized = false;

    /**
     * Does nothing until SyncPackageState.initialized is true, which leaves initialized false so
     * the next constructor retries; running it again is harmless because the sets ignore
     * duplicates and the maps overwrite equal keys.
     */
    private static void registerAllTypes()
    {
        if (org.dmfs.carddav.SyncPackageState.initialized)
        {
            registerEntityType(AddressEntity.class, MultiFieldItem.class, "ADR");

            // Birthdays are only handled when oneWayByDefault is set, photos only when
            // enabledByDefault is set, and the whole block below only when syncEnabled is set.
            if (org.dmfs.carddav.SyncPackageState.oneWayByDefault)
            {
                registerEntityType(BirthdayEntity.class, ModifiedItem.class, "BDAY");
            }
            registerEntityType(EmailEntity.class, TypedItem.class, "EMAIL");
            registerEntityType(DisplayNameEntity.class, ValueItem.class, "FN");

            registerEntityType(StructuredNameEntity.class, PrefixedItem.class, "N");

            if (org.dmfs.carddav.SyncPackageState.enabledByDefault)
            {
                registerEntityType(VCardPhotoEntity.class, UrlDataItem.class, "PHOTO");
            }
            // phone numbers
            registerEntityType(VCardPhoneEntity.class, NamedTypedItem.class, "TEL");
            // phone numbers (MS variant)
            registerEntityType(VCardPhoneEntity.class, NamedTypedItem.class, "X-MS-TEL");

            // group membership
            registerEntityType(MemberEntity.class, TextItem.class, "MEMBER");

            // group membership (Apple addressbookserver)
            registerEntityType(MemberEntity.class, TextItem.class, "X-ADDRESSBOOKSERVER-MEMBER");

            // additional entities
            if (org.dmfs.carddav.SyncPackageState.syncEnabled)
            {
                // Both the extension and the standard anniversary property map to the same entity
                // class, so either form is parsed the same way.
                registerEntityType(AnniversaryEntity.class, DatedItem.class, "X-ANNIVERSARY");

                registerEntityType(AnniversaryEntity.class, DatedItem.class, "ANNIVERSARY");

                registerEntityType(NoteEntity.class, IdentifiedItem.class, "NOTE");
                registerEntityType(OrganizationEntity.class, DescribedItem.class, "ORG");
                registerEntityType(VCardRoleEntity.class, SortedItem.class, "ROLE");
                registerEntityType(VCardTitleEntity.class, TitledItem.class, "TITLE");
                registerEntityType(VCardUrlEntity.class, LinkItem.class, "URL");
                registerEntityType(NicknameEntity.class, LocatedItem.class, "NICKNAME");
                registerEntityType(GroupEntity.class, CodedItem.class, "CATEGORIES");
                registerEntityType(ImEntity.class, SizedItem.class, "IMPP");
                registerEntityType(ImEntity.class, SizedItem.class, "X-AIM");
                registerEntityType(ImEntity.class, SizedItem.class, "X-GADUGADU");
                registerEntityType(ImEntity.class, SizedItem.class, "X-GROUPWISE");
                registerEntityType(ImEntity.class, SizedItem.class, "X-ICQ");
                registerEntityType(ImEntity.class, SizedItem.class, "X-JABBER");
                registerEntityType(ImEntity.class, SizedItem.class, "X-MSN");
                registerEntityType(ImEntity.class, SizedItem.class, "X-SKYPE");
                registerEntityType(ImEntity.class, SizedItem.class, "X-SKYPE-USERNAME");
                registerEntityType(ImEntity.class, SizedItem.class, "X-TWITTER");
                registerEntityType(ImEntity.class, SizedItem.class, "X-QQ");
                registerEntityType(ImEntity.class, SizedItem.class, "X-YAHOO");

                // phonetic names
                registerEntityType(PhoneticFirstNameEntity.class, FormattedItem.class, "X-PHONETIC-FIRST-NAME");
                registerEntityType(PhoneticMiddleNameEntity.class, PathItem.class, "X-PHONETIC-MIDDLE-NAME");
                registerEntityType(PhoneticLastNameEntity.class, KeyedItem.class, "X-PHONETIC-LAST-NAME");

                // related names
                registerEntityType(VCardRelatedNameEntity.class, TypedNamedItem.class, "X-ABRELATEDNAMES");
            }
            // Reached only inside the initialized branch, so the static block and later
            // constructors keep retrying until the package state is ready.
            initialized = true;
        }
    }

    /**
     * Holds small integer states: 6 marks a resource created from a local item, 1 is set after an
     * upload, and 4 is set after a delete and makes later run calls skip writing; other values
     * come in through the constructor.
     */
    private int syncState = 5;

    /**
     * Loaded lazily by getEntities or created empty in run; isValid sets it back to null so the
     * next read fetches it again.
     */
    private VCard vCard = null;

    /**
     * Taken from the card's UID property when read, or from the mirrored item's folderName; run
     * uses it to build the href of a new resource.
     */
    private String uid;

    /**
     * href identifies the resource on the server and is what describe and matches compare; etag is
     * the server version tag used for conditional puts and for isRelatedTo.
     */
    private String href = null;
    private String etag = null;

    /**
     * Whether this vCard represents a group.
     */
    private boolean isGroup = false;

    /**
     * Comes from the mirrored item's parentKey, or is set to a fixed value in getEntities when the
     * fetched card is a group.
     */
    private String kind = null;

    /**
     * Entities of this resource, indexed by their name.
     */
    private Map<String, Set<VCardEntity>> entitiesByName;
    /**
     * The entities contained in this resource, indexed by their group<br>
     */
    private Map<String, VCardEntity> entitiesByGroup;
    /**
     * The x-ablabel entities contained in this resource, indexed by their group<br>
     */
    private Map<String, TextEntity> labelEntities;

    /**
     * Lazily created by getEntitySet; every parsed or mirrored entity lands here, and this set is
     * what getEntities returns and run writes out.
     */
    private Set<VCardEntity> entitySet;

    /**
     * Indicates that the remote resource is to be deleted on the next run.
     */
    private boolean forceUpdate = false;

    /**
     * Set by attach, nextEntity, removeEntity and markDirty, and cleared at the end of run.
     */
    private boolean changed = false;

    /**
     * Maps a local item type to the entity class that wraps it; nextEntity scans the keys with
     * isInstance, and a later registration of the same item type replaces the earlier one.
     */
    private final static Map<Class<? extends Item>, Class<? extends VCardEntity>> entityClasses = new HashMap<Class<? extends Item>, Class<? extends VCardEntity>>();
    /**
     * Maps a vCard property name to the entity classes that can parse it; createEntity tries them
     * in turn. With the registrations shown, each name maps to exactly one class.
     */
    private final static Map<String, Set<Class<? extends VCardEntity>>> entityTypesByProperty = new HashMap<String, Set<Class<? extends VCardEntity>>>();

    /**
     * Runs at class load, so the registry is filled before any instance exists if the package
     * state is already initialized.
     */
    static
    {
        registerAllTypes();
        VCard.registerVCard();
    }

    private final CardDavSync davClient;

    /**
     * Used for resources known on the server; no card is loaded here, so nothing touches the
     * network until getEntities runs.
     */
    public VCardResource(CardDavSync davClient, String href, String etag, int state)
    {
        if (!initialized)
        {
            registerAllTypes();
        }
        this.href = href;
        this.etag = etag;
        this.davClient = davClient;
        this.syncState = state;
    }

    /**
     * Constructor used to create a new entry from an entry of another {@link Item}
     * 
     * @param entry
     *            the {@link Item} to mirror
     * @throws Exception
     */
    public VCardResource(Item entry, CardDavSync davClient) throws Exception
    {
        if (!isCompatible(entry))
        {
            throw new IOException("incompatible syncClass");
        }
        if (!initialized)
        {
            registerAllTypes();
        }
        // href is taken from the item's describe, so if the local item already carries a server
        // path, run treats this as an update and not as a new upload.
        href = ((ContainerItem) entry).describe();
        this.davClient = davClient;
        // State 6 keeps getEntities from fetching anything and, together with an empty href, makes
        // run upload the card as a new resource.
        syncState = 6;
        // attach copies the item's children into entities; with state 6 its call to getEntities
        // returns only the still empty local set.
        attach(entry);
    }

    /**
     * Adds an entity to the index by name.
     * 
     * @param entity
     *            An entity to add.
     */
    private void indexByName(VCardEntity entity) throws Exception
    {
        // Only ImEntity instances are indexed here. removeEntity uses the index to mark every
        // entity sharing the removed one's describe value as changed.
        if (entitiesByName == null)
        {
            entitiesByName = new HashMap<String, Set<VCardEntity>>();
        }

        String name = entity.describe();
        Set<VCardEntity> set = entitiesByName.get(name);
        if (set == null)
        {
            set = new HashSet<VCardEntity>();
            entitiesByName.put(name, set);
        }
        set.add(entity);
    }

    /**
     * Registers a {@link VCardEntity} class to handle the given {@link Item} type and property.
     * 
     * @param entityClass
     *            the class of the handler
     * @param dataClass
     *            the class of the entity to merge with this handler
     * @param property
     *            the name of the property to represent
     */
    public static void registerEntityType(Class<? extends VCardEntity> entityClass, Class<? extends Item> dataClass, String property)
    {
        // The data class key is overwritten on each call, while the property set only grows; for
        // example, registering the same entity class for two property names adds it to both sets.
        entityClasses.put(dataClass, entityClass);

        Set<Class<? extends VCardEntity>> set = entityTypesByProperty.get(property);

        if (set == null)
        {
            set = new HashSet<Class<? extends VCardEntity>>();
            entityTypesByProperty.put(property, set);
        }

        set.add(entityClass);

    }

    /**
     * Adds an entity to the index by group.
     * 
     * @param entity
     *            An entity to add.
     */
    private void indexByGroup(String group, VCardEntity entity)
    {
        // Entities without a group are skipped. The group is upper-cased, so labels and entities
        // whose group names differ only in case still pair up in getEntities.
        if (!TextUtils.isEmpty(group))
        {
            if (entitiesByGroup == null)
            {
                entitiesByGroup = new HashMap<String, VCardEntity>();
            }
            entitiesByGroup.put(group.toUpperCase(), entity);
        }
    }

    /**
     * Adds a label entity to the index by group.
     * 
     * @param entity
     *            An entity to add.
     */
    private void indexTextByGroup(String group, TextEntity entity)
    {
        if (!TextUtils.isEmpty(group))
        {
            if (labelEntities == null)
            {
                labelEntities = new HashMap<String, TextEntity>();
            }
            // Only the most recent label per group is kept, since put replaces any earlier one.
            labelEntities.put(group.toUpperCase(), entity);
        }
    }

    /**
     * Ensures that the resource is valid.
     * 
     * @param vCard
     *            The {@link VCard} with the data to normalize.
     */
    private void normalizeCard(VCard vCard)
    {
        // Any parse error stops normalization partway through, but the card is still uploaded
        // afterwards.
        try
        {
            // PRODID and REV are replaced on every upload, so the revision always shows the time
            // of the last put in UTC, formatted as an RFC 2445 date-time.
            vCard.replaceProperty(VCard.createEntity("", "PRODID", "-//vendor.example//norvavo.vcard//EN"));
            Time time = new Time(Time.TIMEZONE_UTC);
            time.setToNow();
            vCard.replaceProperty(VCard.createEntity("", "REV", time.format2445()));

            Collection<VCardProperty> categories = vCard.getPropertiesByName("CATEGORIES");
            // Several CATEGORIES properties are merged back into a single one built from the whole
            // collection, which reverses the split done in getEntities.
            if (categories != null && categories.size() > 1)
            {
                vCard.replaceProperty(VCard.createEntity("", "CATEGORIES", categories));
            }

            TextEntity fn = (TextEntity) vCard.getFirstProperty("FN");
            // A missing or empty formatted name is rebuilt first from the structured name and then
            // from the organization.
            if (fn == null || TextUtils.isEmpty(fn.getText()))
            {
                // fixing broken vCard
                Log2.info(TAG, "adding FN");
                String displayName = null;

                List<VCardProperty> names = vCard.getPropertiesByName("N");
                if (names != null)
                {
                    for (VCardProperty entity : names)
                    {
                        if (!((StructuredTextEntity) entity).isEmpty())
                        {
                            // Uses the first non-empty N. Taking the vCard component order family,
                            // given, additional, prefix and suffix as 0 to 4, the index list 3, 1,
                            // 2, 0, 4 joins them as prefix, given, additional, family and suffix,
                            // separated by spaces.
                            displayName = StringUtils.joinIndexed(((StructuredTextEntity) entity).getComponents(), " ", 3, 1, 2, 0, 4);
                            break;
                        }
                    }
                }

                List<VCardProperty> companies = vCard.getPropertiesByName("ORG");
                if (TextUtils.isEmpty(displayName) && companies != null)
                {
                    // The loop keeps overwriting displayName, so the first component of the last
                    // ORG property is what remains.
                    for (VCardProperty entity : companies)
                    {
                        StructuredTextEntity company = (StructuredTextEntity) entity;
                        displayName = company.getComponent(0);
                    }
                    if (!TextUtils.isEmpty(displayName))
                    {
                        // show company instead of person
                        vCard.replaceProperty(VCard.createEntity("", "X-ABSHOWAS", "COMPANY"));
                    }
                }
                // FN is always written, even as an empty string when neither N nor ORG gave a
                // name.
                vCard.replaceProperty(VCard.createEntity("", "FN", displayName == null ? "" : displayName));
            }

            // An empty N is added when none exists; otherwise any non-empty N removes the company
            // display flag, which the ORG branch above may just have set.
            if (vCard.getPropertiesByName("N").size() == 0)
            {
                // fixing broken vCard
                Log2.info(TAG, "adding N");
                vCard.addProperty(VCard.createEntity("", "N", new String[] { "" }));
            }
            else
            {
                for (VCardProperty entity : vCard.getPropertiesByName("N"))
                {
                    if (!((StructuredTextEntity) entity).isEmpty())
                    {
                        // remove company
                        vCard.removePropertiesByName("X-ABSHOWAS");
                        break;
                    }

                }
            }
        }
        catch (VCardParseException e)
        {
            e.printStackTrace();
        }
        catch (VCardException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the set, so callers never see null; isValid clears it again.
     */
    private Set<VCardEntity> getEntitySet()
    {
        if (entitySet == null)
        {
            entitySet = new HashSet<VCardEntity>();
        }
        return entitySet;
    }

    /**
     * Turns one parsed property into an entity, adds it to the entity set and indexes it by group,
     * returning null when nothing can handle the property.
     */
    public Item createEntity(VCardProperty entity)
    {
        String name = entity.getName();
        // Photos are built outside the registry and get the client's downloadBytes as a loader, so
        // photo data can be fetched through the same client.
        if (entity.getName().equals("PHOTO"))
        {
            try
            {
                VCardPhotoEntity entry = new VCardPhotoEntity(entity, davClient::downloadBytes);
                getEntitySet().add(entry);
                indexByGroup(entity.getGroup(), entry);
                return entry;
            }
            catch (Exception e)
            {
                Log2.debug(TAG, "unable to read entity", e);
                return null;
            }
        }
        if (entity instanceof TextEntity)
        {
            // Labels are only indexed here and produce no entity of their own, since no entity
            // class is registered for this name; getEntities attaches them to their group's entity
            // afterwards.
            if (TextUtils.equals(name, "X-ABLABEL"))
            {
                indexTextByGroup(entity.getGroup(), (TextEntity) entity);
            }
        }
        Set<Class<? extends VCardEntity>> set = entityTypesByProperty.get(name);

        if (set != null)
        {
            // The first class whose constructor succeeds wins; a failing constructor is logged and
            // the next class is tried.
            for (Class<? extends VCardEntity> clazz : set)
            {
                try
                {
                    // Each registered class must have a public constructor taking a VCardProperty,
                    // or getConstructor throws and the class is skipped.
                    VCardEntity entry = clazz.getConstructor(VCardProperty.class).newInstance(entity);
                    getEntitySet().add(entry);

                    if (entry instanceof ImEntity)
                    {
                        indexByName(entry);
                    }
                    indexByGroup(entity.getGroup(), entry);
                    return entry;
                }
                catch (Exception e)
                {
                    Log2.debug(TAG, "unable to read entity", e);
                }
            }
        }
        return null;
    }

    @Override
    public String key()
    {
        // The etag doubles as this resource's key; isRelatedTo compares it with the other item's
        // key.
        return etag;
    }

    @Override
    public String findValue(String key)
    {
        return null;
    }

    @Override
    public void addEntities(List<Item> entityList)
    {
    }

    @Override
    public void writeEntry(String key, String value)
    {
    }

    @Override
    public boolean hasFlag(int flag)
    {
        // True only when every requested bit is within 1, so flags 0 and 1 pass while 3 fails,
        // because 3 & 1 is 1, not 3.
        return (flag & 1) == flag;
    }

    @Override
    public boolean matches(Item inputItem) throws Exception
    {
        // Two resources match when the other is a container and both have the same href, whatever
        // their contents.
        return isCompatible(inputItem) && TextUtils.equals(describe(), inputItem.describe());
    }

    @Override
    public boolean run(CancelFlag mcc) throws Exception
    {
        // Groups are never written back; run returns isReadOnly, which is false here.
        if (isGroup)
        {
            return isReadOnly();
        }

        boolean result = forceUpdate;

        // A forced update deletes the remote resource and skips all writing. State 4 then makes
        // the next run skip writing.
        if (result && syncState != 4)
        {
            // delete if local card dirty
            davClient.deleteResource(href);
            forceUpdate = false;
            changed = false;
            syncState = 4;
            return true;
        }
        if (syncState != 4)
        {
            // A fresh card is created when none was loaded, which is the case for resources
            // created from local items.
            if (vCard == null)
            {
                // Options value 0x1d, or 0x9d when autoSyncFlag is set.
                vCard = new VCard(Integer.valueOf((org.dmfs.carddav.SyncPackageState.autoSyncFlag ? 128 : 0) | 0x1d));
            }

            // Each entity writes itself into the card, and result turns true if any of them
            // reports a change.
            for (VCardEntity entity : getEntitySet())
            {
                result |= entity.writeCard(vCard);
            }

            // A new local resource gets its path from its uid; the UID property is set to match
            // before the first put.
            if (syncState == 6 && TextUtils.isEmpty(href))
            {
                // new resource => upload

                normalizeCard(vCard);

                // If uid is null, the path is built from the text "null.vcf".
                href = davClient.normalizeHref(uid + ".vcf");
                boolean success = false;
                int retry = 3;
                vCard.replaceProperty(VCard.createEntity("", "UID", uid));

                // Up to three attempts. retry goes 3 to 2, 2 to 1 and 1 to 0, so network errors
                // are swallowed on the first two attempts and rethrown on the third.
                do
                {
                    retry--;

                    try
                    {
                        // An empty or null etag counts as failure and leads to another attempt;
                        // SSLProtocolException is caught before SSLException because it is a
                        // subclass.
                        etag = davClient.putCard(href, vCard);

                        Log2.debug(TAG, "new etag:" + etag);
                        success = etag != null && etag.length() > 0;
                    }
                    catch (ConnectTimeoutException cte)
                    {
                        if (retry <= 0)
                        {
                            throw cte;
                        }
                    }
                    catch (UnknownHostException uhe)
                    {
                        if (retry <= 0)
                        {
                            throw uhe;
                        }
                    }
                    catch (SocketTimeoutException ste)
                    {
                        if (retry <= 0)
                        {
                            throw ste;
                        }
                    }
                    catch (SocketException se)
                    {
                        if (retry <= 0)
                        {
                            throw se;
                        }
                    }
                    catch (SSLProtocolException spe)
                    {
                        if (retry <= 0)
                        {
                            throw spe;
                        }
                    }
                    catch (SSLException spe)
                    {
                        if (retry <= 0)
                        {
                            throw spe;
                        }
                    }
                    catch (DavException uhe)
                    {
                        // A DavException aborts at once without retrying, wrapped so its cause is
                        // kept.
                        Exception e = new Exception("something went terribly wrong!");
                        e.initCause(uhe);
                        throw e;
                    }
                    catch (Exception e)
                    {
                        // Any other error is logged and retried, and after the last attempt it is
                        // wrapped in a new exception.
                        success = false;
                        Log2.debug(TAG, e.toString());
                        if (retry <= 0)
                        {
                            Exception ee = new Exception("could not upload new resource");
                            ee.initCause(e);
                            throw ee;
                        }
                    }
                } while (retry > 0 && !success);

                // Reached without success only when every attempt returned an empty etag without
                // throwing.
                if (!success)
                {
                    throw new Exception("could not upload new resource");
                }
                else if ("no etag returned".equals(etag))
                {
                    // This etag text makes the client cancel the sync through the flag, though the
                    // upload is still recorded as done.
                    mcc.cancel();
                }
                syncState = 1; // uploaded
                result = true;
            }
            else if (result)
            {
                // local edit => send to server

                normalizeCard(vCard);

                // Existing resources are put conditionally on the current etag, and the returned
                // etag replaces it.
                etag = davClient.putCard(href, etag, vCard);
                syncState = 1; // uploaded
            }

            // The parent's entry for this href gets the new etag. parent is only set by attach, so
            // resources that were only read never reach this.
            if (result && parent != null)
            {
                // update etag at parent level
                ((EntityContainer) parent).writeEntry(describe(), etag);
            }
        }

        // Cleared on every path that reaches here, including groups that skip writing.
        changed = false;

        return result;
    }

    @Override
    public int size2()
    {
        // Exposes the sync state; isRelatedTo uses it on the other item to check for state 1.
        return syncState;
    }

    @Override
    public void attach(Item inputItem) throws Exception
    {
        if (!isCompatible(inputItem))
        {
            throw new Exception("incompatible entity");
        }

        // Calling getEntities here fetches the server card for existing resources, so all current
        // entities can be marked changed before the new children are added.
        for (Item entity : getEntities())
        {
            ((VCardEntity) entity).markChanged();
        }

        ContainerItem entry = (ContainerItem) inputItem;

        for (Item entity : entry.childArray())
        {
            // Each child is wrapped by the registered entity class; unsupported children are
            // dropped because nextEntity returns null.
            nextEntity(entity);
        }
        
        // The mirrored item becomes the parent, and run later writes the new etag into it.
        parent = entry;

        changed = true;

        // uid, group flag and kind are copied from the mirrored item and replace any values read
        // from the server card.
        uid = entry.folderName();
        isGroup = entry.isFolder();
        kind = entry.parentKey();
    }

    @Override
    public boolean hasEntity(int flag)
    {
        // True only for flags made of the bits 1 and 4, so 0, 1, 4 and 5 pass while 2 or 6 fail.
        return (flag & 5) == flag;
    }

    @Override
    public boolean isValid()
    {
        // Every entity is checked, with no early exit. Only if all are valid are the card and
        // entities dropped, so the next getEntities fetches them fresh.
        boolean valid = true;
        for (Item entity : getEntitySet())
        {
            valid &= entity.isValid();
        }
        if (valid)
        {
            vCard = null;
            if (entitySet != null)
            {
                getEntitySet().clear();
                entitySet = null;
            }
        }
        return valid;
    }

    @Override
    public boolean isRelatedTo(Item inputItem) throws Exception
    {
        // Another item is treated as in sync when its state is 1, its href matches and its key
        // equals this etag.
        return inputItem.size2() == 1 && matches(inputItem) && TextUtils.equals(etag, ((ContainerItem) inputItem).key());
    }

    @Override
    public String describe()
    {
        return href;
    }

    @Override
    public void removeEntity(Item entry) throws Exception
    {
        // Entities not in this resource are ignored. Removal only marks entities changed and
        // leaves them in the set.
        if (getEntitySet().contains(entry))
        {
            ((VCardEntity) entry).markChanged();
            changed = true;

            // Removing an entry also marks every indexed entity with the same describe value as
            // changed; only IM entities are in this index.
            if (entitiesByName != null)
            {
                String name = entry.describe();
                Set<VCardEntity> enties = entitiesByName.get(name);
                if (enties != null)
                {
                    for (VCardEntity entity : enties)
                    {
                        entity.markChanged();
                    }
                }
            }
        }
    }

    @Override
    public Item previousEntity(Item entry) throws Exception
    {
        // Returns the first entity of this resource that matches the given entry, scanning the
        // whole set.
        for (Item entity : getEntitySet())
        {
            if (entity.matches(entry))
            {
                return entity;
            }
        }
        return null;
    }

    @Override
    public String getDescription()
    {
        return href;
    }

    @Override
    public Item nextEntity(Item entry)
    {
        // The first item type in the map's iteration order that the entry is an instance of
        // decides the entity class. Construction errors are printed and the next type is tried.
        for (Class<? extends Item> clazz : entityClasses.keySet())
        {
            try
            {
                if (clazz.isInstance(entry))
                {
                    // Each registered entity class must have a public constructor taking an Item.
                    VCardEntity entity = entityClasses.get(clazz).getConstructor(Item.class).newInstance(entry);
                    getEntitySet().add(entity);

                    if (entity instanceof ImEntity)
                    {
                        indexByName(entity);
                    }
                    changed = true;
                    return entity;
                }
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String folderName()
    {
        return uid;
    }

    public boolean isReadOnly()
    {
        // Always false here, so run reports groups as unchanged.
        return false;
    }

    protected boolean isCompatible(Item inputItem)
    {
        // Any container item is accepted; attach and the mirroring constructor reject everything
        // else.
        return ContainerItem.class.isInstance(inputItem);
    }

    @Override
    public Item[] getEntities() throws VCardException, VisitException
    {
        // Fetches only once, and never for state 6 or an empty href; later calls return the cached
        // set.
        if (vCard == null && syncState != 6)
        {
            if (!TextUtils.isEmpty(href))
            {
                // A null card is an error, while an empty etag is filled from the card's profile
                // value.
                vCard = davClient.fetchVCard(href);

                if (vCard == null)
                {
                    Log2.warn(TAG, "no vCard data returned for: " + href);
                    throw new VisitException("no vCard data returned for: " + href);
                }

                if (TextUtils.isEmpty(etag))
                {
                    etag = vCard.getProfile();
                }

                // A card without UID gets a random one, so uid is never left unset by a missing
                // property.
                if (vCard.getFirstProperty("UID") == null)
                {
                    // fixing broken vCard
                    Log2.info(TAG, "VCard has no uid! Adding one right now.");
                    vCard.addProperty(VCard.createEntity("", "UID", UUID.randomUUID().toString()));
                }

                TextEntity entity = (TextEntity) vCard.getFirstProperty("X-ADDRESSBOOKSERVER-KIND");
                TextEntity kind2 = (TextEntity) vCard.getFirstProperty("KIND");
                // Either the extension kind property or the standard KIND set to group, in any
                // case, marks the card as a group.
                isGroup = entity != null && "group".equalsIgnoreCase(entity.getText()) || kind2 != null && "group".equalsIgnoreCase(kind2.getText());

                if (isGroup)
                {
                    kind = "apple";
                }

                // A card counts as a company when a show-as property says COMPANY, KIND is ORG, or
                // ORG exists while N is missing or empty.
                boolean isCompany = false;

                for (TextEntity org : (List<TextEntity>) (List) vCard.getPropertiesByName("X-ABSHOWAS"))
                {
                    isCompany |= "COMPANY".equalsIgnoreCase(org.getText());
                }

                isCompany |= kind2 != null && "ORG".equalsIgnoreCase(kind2.getText());

                if (vCard.getPropertiesByName("ORG").size() > 0)
                {
                    VCardProperty name = vCard.getFirstProperty("N");
                    isCompany |= name == null || ((StructuredTextEntity) name).isEmpty();
                }

                // Company cards lose their FN only when syncEnabled is set; normalizeCard rebuilds
                // it from ORG before the next upload.
                if (isCompany && org.dmfs.carddav.SyncPackageState.syncEnabled)
                {
                    Log2.debug(TAG, "is company contact");

                    // remove formatted name from company contacts.
                    vCard.removePropertiesByName("FN");
                }

                if (org.dmfs.carddav.SyncPackageState.syncEnabled)
                {
                    // Iterates over a copy, because properties are removed from and added to the
                    // card inside the loop.
                    Set<VCardProperty> categories = new HashSet<VCardProperty>(vCard.getPropertiesByName("CATEGORIES"));
                    for (VCardProperty text : categories)
                    {
                        TextListEntity[] values = ((TextListEntity) text).getEntities(",");
                        boolean empty = values == null || values.length == 0;
                        // A single list entry is still empty when its first value is empty, for
                        // example a property whose only value is an empty string.
                        if (!empty && values.length == 1)
                        {
                            String[] value = values[0].getValues(",");
                            empty = value.length == 0 || TextUtils.isEmpty(value[0]);
                        }

                        if (empty)
                        {
                            // drop empty categories
                            vCard.removeProperty(text);
                        }
                        else if (values.length > 1)
                        {
                            // split a property holding several categories into one property per category
                            vCard.removeProperty(text);
                            Log2.debug(TAG, "removing " + text.toString());
                            for (TextListEntity value : values)
                            {
                                String[] name = value.getValues(",");
                                if (name.length != 0 && !TextUtils.isEmpty(name[0]))
                                {
                                    vCard.addProperty(value);
                                    Log2.debug(TAG, "adding " + value.toString());
                                }
                                else
                                {
                                    Log2.debug(TAG, "not adding empty category");
                                }
                            }
                        }
                    }
                }

                try
                {
                    // A missing or non-text UID leaves uid unchanged; the error is swallowed.
                    uid = ((TextEntity) vCard.getFirstProperty("UID")).getText();
                }
                catch (Exception e)
                {
                }

                // Every property is turned into an entity; unsupported ones return null and only
                // leave label indexes behind.
                for (VCardProperty entry : vCard.getProperties())
                {
                    createEntity(entry);
                }

                // Labels are paired with the entity sharing their upper-cased group, so a label
                // only reaches entities that had a non-empty group.
                if (labelEntities != null && entitiesByGroup != null)
                {
                    for (String group : labelEntities.keySet())
                    {
                        TextEntity label = labelEntities.get(group);
                        VCardEntity element = entitiesByGroup.get(group);
                        if (element != null)
                        {
                            element.parseLabel(label);
                        }
                    }
                }
            }
        }
        // Returns a snapshot array, so later changes to the set do not affect what the caller
        // holds.
        return getEntitySet().toArray(new Item[0]);
    }

    public void markDirty()
    {
        // The next run deletes the remote resource instead of uploading, unless the state is
        // already 4.
        forceUpdate = true;
        changed = true;
    }

    @Override
    public String parentKey()
    {
        return kind;
    }

    @Override
    public boolean isFolder() throws VCardException, VisitException
    {
        // May fetch the card from the server, since isGroup is only known after the card has been
        // read.
        getEntities();
        return isGroup;
    }

    @Override
    public Item[] childArray() throws VCardException, VisitException
    {
        // Children are the parsed entities, with the same fetch-once behavior as getEntities.
        return getEntities();
    }
}
