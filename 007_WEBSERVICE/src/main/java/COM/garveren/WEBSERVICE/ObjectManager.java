/*
 * Gives GARVEREN objects URL-addressable proxies, turns request paths back into a proxy plus a
 * REST method, and deletes object trees nobody has used for a while. getProxyFromObject creates
 * proxies on demand. It links each object to its proxy through the object's userdata and each
 * proxy to a store identifier that ends its URL. A child finds its tree by recursively proxying an
 * inferred parent until a root is reached. parseObjectInfo walks a URL, fetches the proxy by its
 * last identifier and picks the method from per-type lookup tables that the constructor fills.
 * Every lookup that goes through hit refreshes the root's lastHit. A daemon thread runs performGC
 * each minute and deletes roots older than the timeout under their root lock.
 */
package COM.garveren.WEBSERVICE;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.Clique;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.JunctionTree;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Maps GARVEREN objects to URL-addressable proxies, parses request paths into a proxy plus a method,
 * and deletes idle trees. Each tree has one RootProxy (class collection, domain, data set or
 * script) that owns its unmanaged child proxies. Deleting the root also deletes the children.
 */
final class ObjectManager
{
    // the object proxy store for the entire webservice
    private static final ObjectStore  proxies              = new ObjectStore (1024 * 1024);
    
    /// per GARVEREN type method lookup tables
    private static final JavaMethods.PerfectHashLookup GET_methodLookup[] = new JavaMethods.PerfectHashLookup[101];
    /**
     * Both arrays are indexed by garverenType. The constructor fills slots 0 to 2, 4 to 10 and 50;
     * all other slots stay null.
     */
    private static final JavaMethods.PerfectHashLookup POST_methodLookup[] = new JavaMethods.PerfectHashLookup[101];
            
    // timeout in milliseconds
    private final long timeoutMillis;
    
    // list of GARVEREN objects that are inspected for timeout
    List<RootProxy> gcWatchedProxies = Collections.synchronizedList (new ArrayList<RootProxy> ());
    
    // parsed request target: GARVEREN class, proxy and method to invoke
    public static final class ObjectInfo
    {
        /**
         * Which kind of target the path named; parseObjectInfo deepens it from
         * WebService.Rest.class step by step as segments parse, and leaves it null when the path
         * does not start with /rest or a later check rejects it.
         */
        public  Class                      garverenClass         = null;
        /**
         * Proxy fetched by the deepest identifier in the path; stays null for a /rest target and
         * for an identifier with no live store entry.
         */
        public  Proxy                      proxy              = null;
        /**
         * Chosen from the per-type lookup table only when the remaining path matches a method
         * name; otherwise null.
         */
        public  Method                     method             = null;
        /**
         * Reset to this same value at the start of every parseObjectInfo call and kept when no
         * method matches, so callers see it whenever method is null.
         */
        public  int                        methodReturnType   = 100;
        /**
         * Parameter-type codes for method, copied from the lookup table's row for the same index
         * as method and returnType.
         */
        public  int[]                      methodParameterTypes = null;
    }
    
    // abstract object proxy class
    abstract static class Proxy
    {
        /**
         * Full path of the resource, ending with the store identifier; child URLs are built by
         * appending to the parent's strUrl.
         */
        public final String strUrl;
        /**
         * Every proxy points at the root of its tree, and a root points at itself, so locking and
         * hit always act on the whole tree.
         */
        public final RootProxy root;
        /**
         * Type code from GarverenType; it selects the userdata accessor, the delete call, the URL
         * shape and the method lookup table.
         */
        public final int garverenType;
        
        /**
         * Slot in the shared ObjectStore; getProxyFromUrl and the URL parsers read it back from
         * the tail of a URL.
         */
        public final long identifier;
        
        /// defined for all object proxies (root/unmanaged)
        public abstract Object object (); // return GARVEREN object

        /// set once the proxy has been deleted
        public boolean deleted = false;

        // locks the entire root (including all unmanaged proxies)
        public void lock ()
        { root.lock (); }
        
        // unlocks the entire root (including all unmanaged proxies)
        public void unlock ()
        { root.unlock (); }
        
        /// deletes the GARVEREN object and frees its proxy identifier
        public void delete () throws ExceptionGarveren, Script.ScriptException
        {
            // Cheap re-entry guard read without the lock, so repeated deletes of a child reached
            // both directly and via its root's purge do nothing.
            if (deleted) return;
            lock ();
            try
            {
                // Set before the store entry is freed and the GARVEREN object deleted, so a second
                // call returns at the check above. This includes a call reached again while the
                // root purges. The flag stays set even if the deletion below throws.
                deleted = true;
                
                // unregister from proxy store
                proxies.free (identifier);
                
                // delete the GARVEREN API object
                deleteGarverenObject (garverenType, object ());
            }
            finally
            {
                // Counted in finally, so the deleted-resource statistic rises even when the
                // GARVEREN delete throws, matching the creation count taken in the constructor.
                WebService.statCollector.resourceDeleted ();
                unlock ();
            }
        }

        /// creates the proxy for an object with the given Webservice identifier
        private Proxy (String argStrUrl, long argIdentifier, int argGarverenType, RootProxy argRoot)
        {
            // Assigned before root, so a subclass constructor that reads these fields after super
            // sees them set.
            identifier = argIdentifier;

            strUrl     = argStrUrl;

            // A null root makes this proxy its own root; only RootProxy passes null, and any other
            // subclass doing so would fail the cast with a ClassCastException.
            if (argRoot == null)
                root   = (RootProxy) this;
            else
                root   = argRoot;

            garverenType  = argGarverenType;
            
            // Each constructed proxy counts once here and once again in delete, so the statistics
            // track live proxies.
            WebService.statCollector.resourceCreated ();
        }
        
        /// proxy attributes (key/value pairs)
        private LinkedList<AbstractMap.SimpleEntry<String,String>> proxyAttributes = null;
        
        /**
        * Sets or replaces any proxy attribute.
        */
        public final void setProxyAttribute (String key, String value) throws NullPointerException
        {
            // Keys must be non-null because lookup calls key.equals; values may be null.
            if (key == null)
                throw new NullPointerException ("key is null");
                
            // The list is created on first write, so proxies that never carry attributes hold no
            // list.
            if (proxyAttributes == null)
            {
                proxyAttributes = new LinkedList<AbstractMap.SimpleEntry<String,String>> ();
                proxyAttributes.add (new AbstractMap.SimpleEntry<String, String> (key, value));
            }
            else
            {
                // Linear scan: an existing key has its value overwritten in place, so each key
                // appears at most once and insertion order is kept.
                for (AbstractMap.SimpleEntry<String, String> attr : proxyAttributes)
                {
                    if (key.equals (attr.getKey ()))
                    {
                        attr.setValue (value);
                        return;
                    }
                }
                proxyAttributes.add (new AbstractMap.SimpleEntry<String, String> (key, value));
            }
        }
        
        /**
        * Returns any proxy attribute associated or null if not present.
        */
        public final String getProxyAttribute (String key) throws NullPointerException
        {
            // Same null rule as setProxyAttribute, so a null key fails even when no attribute was
            // ever set.
            if (key == null)
                throw new NullPointerException ("key is null");
                
            if (proxyAttributes == null)
                return null;
            else
            {
                // Linear scan of the insertion-ordered list; with no matching key the method falls
                // through to null.
                for (AbstractMap.SimpleEntry<String, String> attr : proxyAttributes)
                {
                    if (key.equals (attr.getKey ()))
                    {
                        return attr.getValue ();
                    }
                }
            }
            return null;
        }

        /**
        * Returns any proxy attribute associated or defaultString if not present.
        */
        public final String getProxyAttribute (String key, String defaultString) throws NullPointerException
        {
            // A stored null value reads the same as a missing key, so either yields defaultString.
            String result = getProxyAttribute (key);
            if (result == null)
            {
                return defaultString;
            }
            else
            {
                return result;
            }
        }
        
        
    }

    /**
     * Proxy for an object owned by a root tree (node, class, table, model, clique, junction tree);
     * its lifetime follows the root and it is never put on the GC watch list.
     */
    static final class UnmanagedProxy extends Proxy
    {
        /// contains the Java HAPI object
        private final Object          object;

        // return GARVEREN object
        @Override
        public final Object object ()
        { return object; }

        /**
         * Detaches from the root's child list before deleting, so a later purge of the root does
         * not visit this proxy again.
         */
        @Override
        public final void delete () throws ExceptionGarveren, Script.ScriptException
        {
            // Takes the root lock for both steps; the lock is reentrant, so the nested lock in
            // removeUnmanaged and in Proxy.delete from the same thread does not block.
            try
            {
                lock ();
                // During a purge the root's list field is null, so this call finds nothing to
                // remove and the list being iterated is left untouched.
                root.removeUnmanaged (this);
                super.delete ();
            }
            finally
            {
                unlock ();
            }
        }

        /**
         * Private, so children are created only by getProxyFromObject after it has found the
         * parent's root.
         */
        private UnmanagedProxy (String argStrUrl, long argIdentifier, Object argObject, int argGarverenType, RootProxy argRoot)
        {
            super (argStrUrl, argIdentifier, argGarverenType, argRoot);
            object     = argObject;
            // Registers itself with the root during construction, so every child is reachable from
            // its root's purge as soon as it exists.
            root.addUnmanaged (this);
        }
    }

    /**
     * Owner of one tree: holds the root GARVEREN object, the lock for the whole tree, the list of
     * child proxies and the GC bookkeeping.
     */
    static class RootProxy extends Proxy
    {
        // timestamp of last hit
        public volatile long lastHit = System.currentTimeMillis ();

        // garbage collection fail count
        public int gcFails = 0;
        
        /// unmanaged proxies that are children of this root proxy
        private ArrayList<UnmanagedProxy>          unmanagedProxies = null;
    
        /// locking
        private ReentrantLock rootLock = new ReentrantLock ();

        /**
         * Not final, because purgeAndReplaceWith swaps in a new object of the same type while URL
         * and identifier stay unchanged.
         */
        private Object object;
        
        // return GARVEREN object
        @Override
        public final Object object ()
        { return object; }
        
        // Substitutes the internal representation of this root proxy - purging all unmanaged proxies
        public final void purgeAndReplaceWith (Object newObj) throws WebService.InternalImplementationException
        {
          // Both checks run before locking, so a bad argument throws without touching the current
          // object or its children.
          if (newObj == null)
          {
            throw new WebService.InternalImplementationException ("RootProxy.substituteObjectAndDeleteOld newObj is null");
          }
          else if (GarverenType.getGarverenObjectType (newObj) != this.garverenType)
          {
            throw new WebService.InternalImplementationException ("RootProxy.substituteObjectAndDeleteOld garverenType mismatch " + this.garverenType + " != " + GarverenType.getGarverenObjectType (newObj));
          }
          else
          {
            // Under the root lock the steps run in this order: link the new object to this proxy,
            // swap it in, unlink and delete the old one, then drop every child proxy, whose
            // objects belonged to the old tree.
            lock ();
            try
            {
              // establish userdata and delete old object
              Object oldObj = object; 
              setUserData (newObj, garverenType, this);
              object = newObj;
              
              setUserData (oldObj, garverenType, null);
              deleteGarverenObject (garverenType, oldObj);
              
              purgeUnmanagedProxies ();
            }
            catch (ExceptionGarveren eh)
            {
                // GARVEREN and script errors are printed and not rethrown; by then the new object
                // is already installed, so the caller cannot tell whether the old object and
                // children were removed.
                eh.printStackTrace ();
            }
            catch (Script.ScriptException se)
            {
                se.printStackTrace ();
            }
            finally
            {
               unlock ();
            }
          }
        }
        
        /**
         * Both Proxy.lock for children and this method reach the same ReentrantLock, which is how
         * one lock guards a whole tree.
         */
        @Override
        public final void lock ()
        {
            rootLock.lock ();
        }
        
        @Override
        public final void unlock ()
        {
            rootLock.unlock ();
        }
        
        /**
         * Used by performGC to wait a bounded time for a root that a request is still working on.
         */
        public final boolean tryLock (long milliseconds)
        {
            try
            {
                return rootLock.tryLock (milliseconds, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException interrupted)
            {
                // An interrupted wait counts as not acquired, so performGC treats it like a
                // timeout and raises gcFails.
                System.out.println ("Error: Resource.tryLock intrrupted!");
                return false;
            }
        }

        /**
         * Called from the UnmanagedProxy constructor; the child list is created lazily under the
         * lock.
         */
        public final void addUnmanaged (UnmanagedProxy p)
        {
            try
            {
                lock ();
                
                if (unmanagedProxies == null)
                    unmanagedProxies = new ArrayList ();
                    
                unmanagedProxies.add (p);
            }
            finally
            {
                unlock ();
            }
        }
        
        /**
         * The null check matters during purgeUnmanagedProxies, which nulls the field while it
         * deletes children.
         */
        public final void removeUnmanaged (UnmanagedProxy p)
        {
            try
            {
                lock ();
                
                if (unmanagedProxies != null)
                    unmanagedProxies.remove (p);
            }
            finally
            {
                unlock ();
            }
        }
        
        /**
         * After this returns, the root's own object and the objects of all registered children
         * have been passed to deleteGarverenObject.
         */
        @Override
        public final void delete () throws ExceptionGarveren, Script.ScriptException
        {
            try
            {
                lock ();
                // The root's own GARVEREN object is deleted before its children. deleteGarverenObject
                // skips any child object that is no longer alive.
                super.delete ();
                purgeUnmanagedProxies ();
            }
            finally
            {
                unlock ();
            }
        }
        
        /**
         * Deletes every child proxy while holding the root lock; called both from delete and from
         * purgeAndReplaceWith.
         */
        private final void purgeUnmanagedProxies () throws ExceptionGarveren, Script.ScriptException
        {
            try
            {
                lock ();
                
                if (unmanagedProxies != null)
                {
                    // The list is detached first, so each child's removeUnmanaged sees a null
                    // field and the for-each loop is never modified under it, which would throw
                    // ConcurrentModificationException.
                    ArrayList<UnmanagedProxy> deleteUnmanaged = unmanagedProxies;
                    unmanagedProxies = null;
                    for (UnmanagedProxy p : deleteUnmanaged)
                    {
                        // If a child's delete throws, the loop stops, the field stays null and the
                        // exception reaches the caller with the remaining children still
                        // undeleted.
                        p.delete ();
                    }
                    // The emptied list is put back for reuse, so a root replaced by
                    // purgeAndReplaceWith can register new children.
                    deleteUnmanaged.clear ();
                    unmanagedProxies = deleteUnmanaged;
                }
            }
            finally
            {
                unlock ();
            }
        }

        /**
         * Public, unlike UnmanagedProxy's constructor; getProxyFromObject uses it for class
         * collection, domain, data set and script objects.
         */
        public RootProxy (String argStrUrl, long argIdentifier, Object argObject, int argGarverenType)
        {
            super (argStrUrl, argIdentifier, argGarverenType, null);
            object     = argObject;
        }
    }
    
    /// constructs a Managed Objects store with manager interface
    public ObjectManager (int argTimeoutSeconds, ArrayList<String> disabledMethods) throws Exception
    {
        // fill method lookup tables (for fast dispatch calls)
        JavaMethods restMethods = new JavaMethods (new Class[]
        {
            WebService.Rest.class,
        }, disabledMethods);

        // Domain and class tables both include the NetworkModel resource methods plus their own
        // type-specific ones, matching how getUserData treats both as NetworkModel.
        JavaMethods domainMethods = new JavaMethods (new Class[]
        {
            WebService.Rest.NetworkModel.class,
            WebService.Rest.Domain.class,
        }, disabledMethods);
        
        JavaMethods classMethods = new JavaMethods (new Class[]
        {
            WebService.Rest.NetworkModel.class,
            WebService.Rest.Class.class,
        }, disabledMethods);

        JavaMethods ccMethods = new JavaMethods (new Class[]
        {
            WebService.Rest.ClassCollection.class,
        }, disabledMethods);

        JavaMethods nodeMethods = new JavaMethods (new Class[]
        {
            WebService.Rest.Node.class,
        }, disabledMethods);

        JavaMethods cliqueMethods = new JavaMethods(new Class[] {
        	WebService.Rest.Clique.class,
        }, disabledMethods);

        JavaMethods junctionTreeMethods = new JavaMethods(new Class[] {
        	WebService.Rest.JunctionTree.class,
        }, disabledMethods);

        JavaMethods tableMethods = new JavaMethods (new Class[]
        {
            WebService.Rest.Table.class,
        }, disabledMethods);

        JavaMethods modelMethods = new JavaMethods (new Class[]
        {
            WebService.Rest.Model.class,
        }, disabledMethods);

        JavaMethods dataSetMethods = new JavaMethods (new Class[]
        {
            WebService.Rest.DataSet.class,
        }, disabledMethods);

        JavaMethods scriptMethods = new JavaMethods (new Class[]
        {
            WebService.Rest.ScriptResource.class,
        }, disabledMethods);

        // rest
        GET_methodLookup [50]      = restMethods.getLookup;
        // The arrays are static but filled per instance, so constructing a second ObjectManager
        // overwrites every table and starts a second GC thread.
        POST_methodLookup [50]     = restMethods.postLookup;

        // node
        GET_methodLookup [0]      = nodeMethods.getLookup;
        POST_methodLookup [0]     = nodeMethods.postLookup;

        // class
        GET_methodLookup [1]     = classMethods.getLookup;
        POST_methodLookup [1]    = classMethods.postLookup;

        // domain
        GET_methodLookup [2]    = domainMethods.getLookup;
        POST_methodLookup [2]   = domainMethods.postLookup;

        // class collection
        GET_methodLookup [4]        = ccMethods.getLookup;
        POST_methodLookup [4]       = ccMethods.postLookup;

        // table
        GET_methodLookup [5]     = tableMethods.getLookup;
        POST_methodLookup [5]    = tableMethods.postLookup;

        // model
        GET_methodLookup [6]     = modelMethods.getLookup;
        POST_methodLookup [6]    = modelMethods.postLookup;

        // dataset
        GET_methodLookup [7]   = dataSetMethods.getLookup;
        POST_methodLookup [7]  = dataSetMethods.postLookup;

        // script
        GET_methodLookup [8]    = scriptMethods.getLookup;
        POST_methodLookup [8]   = scriptMethods.postLookup;

        // clique
        GET_methodLookup [9]          = cliqueMethods.getLookup;
        POST_methodLookup [9]         = cliqueMethods.postLookup;

        // junction tree
        GET_methodLookup [10]    = junctionTreeMethods.getLookup;
        POST_methodLookup [10]   = junctionTreeMethods.postLookup;

        // The product is computed in int before widening, so it wraps for timeouts above 2147483
        // seconds; 600 seconds gives 600000 ms.
        timeoutMillis = argTimeoutSeconds * 1000;
        
        // spawn GC thread
        Thread gcThread = new Thread (new Runnable ()
        {
            // Sleeps before the first pass, so nothing is collected within the first minute after
            // start.
            public void run ()
            {
                try
                {
                    System.out.println ("Spawned GARVEREN garbage collector.");
                    for (;;)
                    {
                        // sleep a minute
                        Thread.sleep (60000);
                        
                        // perform garbage collection pass
                        performGC ();
                    }
                }
                catch (Exception ex)
                {
                    // Any exception escaping the loop, including InterruptedException from the
                    // sleep, ends the whole process with status 1.
                    System.out.println ("Garbage Collection interrupted - shutting down!");
                    ex.printStackTrace ();
                    System.exit (1);
                }
            }
        }, "GARVEREN GC Runner");
        // A daemon thread, so this endless loop does not keep the JVM alive once the other threads
        // finish.
        gcThread.setDaemon (true);
        gcThread.start ();
    }
    
    // GETS (or creates) an object proxy from a java object
    public final Proxy getProxyFromObject (Object object) throws ExceptionGarveren
    {
        // Convenience form with no parent hint; the recursive parent lookup below also uses it.
        return getProxyFromObject (object, null);
    }

    public final Proxy getProxyFromObject (Object object, Proxy parentResolveHelp) throws ExceptionGarveren
    {
        // Only a log line; execution continues and the type lookup decides what happens with a
        // null object.
        if (object == null)
        {
          System.out.println ("###############>> getProxyFromObject null");
        }
        // the garveren class for this object
        final int garverenType = GarverenType.getGarverenObjectType (object);
        
        // get proxy from object reference
        Proxy proxy = getUserData (object, garverenType);
        
        // found existing proxy?
        if (proxy != null)
        {
            // An existing proxy is reused and its root refreshed, so one GARVEREN object keeps one
            // URL for as long as its proxy lives.
            return hit (proxy);
        }
        
        // generate a new proxy identifier for this object
        long storeIdentifier = proxies.allocate ();

        // Every exit below that does not return a proxy frees the identifier just allocated, so
        // failed lookups do not use up store slots.
        try
        {
            // can be null if it cannot be allocated a parent object (nodelist without nodes parent).
            Object parentObject = null;

            // class collection, domain, dataset, script are root objects
            if (garverenType == 4 ||
                garverenType == 2 ||
                garverenType == 7 ||
                garverenType == 8)
            {
                // Roots pass a null parent proxy; generateUrl dereferences parentProxy only for
                // child types, so this order is required.
                String url = generateUrl (null, object, garverenType, storeIdentifier);

                // Userdata and store entry are both set before the proxy is returned, so a later
                // lookup by object or by URL finds the same proxy.
                RootProxy p = new RootProxy (url, storeIdentifier, object, garverenType);
                setUserData (object, garverenType, p);
                proxies.set (storeIdentifier, p);

                // need to remember root proxy for garbage collection
                gcWatchedProxies.add (p);
                
                // Only roots go on the GC watch list; children are removed through their root's
                // purge.
                return p;
            }
            else
            {
                // Nodes and classes have a direct parent accessor; the other child types must
                // infer a parent from their member nodes.
                if (garverenType == 0) // node
                {
                    parentObject = ((Node) object).getHome ();
                }
                else if (garverenType == 1) // class
                {
                    parentObject = ((COM.garveren.HAPI.Class) object).getClassCollection ();
                }
                else
                {
                    // if reaching this then the HAPI object has a set of member nodes (tables/models/cliques/junction trees)
                    // and we have to infer a suitable HAPI parent object...
                    //
                    // either
                    // 1=> the HAPI nodelist is parent
                    // 2=> the parent must be inferred from the nodelist associated
                    
                    NodeList nodes = null;
                    // A junction tree's parent is found through the members of its root clique.
                    if (garverenType == 10) // junction tree
                    {
                    	Clique c = ((JunctionTree)object).getRoot();
                    	nodes = c.getMembers();
                    }
                    else
                    if (garverenType == 9) // clique
                    {
                    	nodes = ((Clique)object).getMembers();
                    }
                    else
                    if (garverenType == 5) // table
                    {
                        // When getSizePrimitive returns 1 no node list is read, so the parent must
                        // come from parentResolveHelp below.
                        if (WebService.getSizePrimitive((Table) object) != 1)
                            nodes = ((Table) object).getNodes ();
                    }
                    else if (garverenType == 6) // model
                    {
                        if (WebService.getSizePrimitive((Model) object) != 1)
                            nodes = ((Model) object).getNodes ();
                    }
                    else
                    {
                        // Unknown types, including the default from getUserData's error path, end
                        // here without a proxy.
                        System.out.println ("ERROR: missing getProxy implementation for " + object.getClass ());

                        proxies.free (storeIdentifier);
                        return null;
                    }

                    // now if no nodes toetermine parent from (empty nodelist)...
                    if (nodes == null || nodes.size () == 0)
                    {
                        // With no member nodes the caller's proxy serves as a hint: a class or
                        // domain is taken as the parent itself, a node contributes its home.
                        if (parentResolveHelp != null)
                        {
                            final int parentGarverenType = GarverenType.getGarverenObjectType (parentResolveHelp.object ());
                            if (parentGarverenType == 1 ||
                                    parentGarverenType == 2)
                            {
                                // if the parent is a class or domain we can infer (must be the multary parent object!)
                                parentObject = parentResolveHelp.object ();
                            }
                            else if (parentGarverenType == 0)
                            {
                                // no nodes in list, so only possible multary parent for nodelist must be a node!
                                parentObject = ((Node) parentResolveHelp.object ()).getHome ();
                            }
                            else
                            {
                                System.out.println ("TBD: empty nodelist - cannot infer parent object for this instance of " + object.getClass ());
                            }
                        }
                        else
                        {
                            System.out.println ("TBD: empty nodelist - cannot infer parent object for this instance of " + object.getClass ());
                        }
                    }
                    else
                    {
                        // extract a superior HAPI object by uplooking a node
                        parentObject = nodes.get (0).getHome ();
                    }
                }
                
                // Covers an unknown hint type, a missing hint and a null return from getHome or
                // getClassCollection.
                if (parentObject == null)
                {
                    System.out.println ("ERROR: could not infer parent object");
                    proxies.free (storeIdentifier);
                    return null;
                }
                
                // gain a proxy from parent
                final Proxy parentProxy = getProxyFromObject (parentObject);
                
                // Children are attached to the root of the parent's tree, never to the parent
                // itself, so the tree is always one level deep.
                final RootProxy rootProxy = parentProxy.root;

                // need to update last user hit on URL of root and NOT parent proxy!
                rootProxy.lastHit = System.currentTimeMillis ();
                
                String url = generateUrl (parentProxy, object, garverenType, storeIdentifier);

                // The constructor also registers the child with the root, so it is deleted when
                // the root is.
                UnmanagedProxy p = new UnmanagedProxy (url, storeIdentifier, object, garverenType, rootProxy);
                setUserData (object, garverenType, p);
                proxies.set (storeIdentifier, p);
                return p;
            }
        }
        catch (Exception error)
        {
            // Any exception, including one from a GARVEREN call or from the recursive parent lookup,
            // frees the identifier and yields null.
            proxies.free (storeIdentifier);
            return null;
        }
    }
    
    // GETS an object proxy from a URL - which is fetched from the webservice
    public final Proxy getProxyFromUrl (String url)
    {
        // The identifier is read from the last 36 characters of the URL, so any URL built by
        // generateUrl resolves to its own proxy whatever path precedes the identifier.
        final int len = url.length ();
        // hit passes a null store result through unchanged and otherwise refreshes the owning
        // root.
        return hit (proxies.get (ObjectStore.convertStringToIdentifier (url, len - 36, len)));
    }
    
    /// extracts userdata (which has to act as proxy) from GARVEREN object
    private final static Proxy getUserData (Object object, int garverenType)
    {
        // Class and domain are both read through NetworkModel. Userdata is the only link from a
        // GARVEREN object back to its proxy.
        switch (garverenType)
        {
            // Each cast assumes garverenType was computed from this same object; a wrong code
            // throws ClassCastException.
            case 0:  /* node */        return (Proxy) (((Node)object).getUserData ());
            case 1:  /* class */
            case 2:  /* domain */      return (Proxy) (((NetworkModel)object).getUserData ());
            case 4:  /* cc */          return (Proxy) (((ClassCollection)object).getUserData ());
            case 5:  /* table */       return (Proxy) (((Table)object).getUserData ());
            case 6:  /* model */       return (Proxy) (((Model)object).getUserData ());
            case 7:  /* dataset */     return (Proxy) (((DataSet)object).getUserData ());
            case 8:  /* script */      return (Proxy) (((Script)object).getUserData ());
            case 9:  /* clique */      return (Proxy) (((Clique)object).getUserData());
            case 10: /* junctiontree */return (Proxy) (((JunctionTree)object).getUserData());
            default:
            {
                // Returning null makes getProxyFromObject go on to create a proxy, which then
                // fails in its type dispatch and frees the identifier.
                System.out.println ("ERROR: no implementation to set user data for object of type " + object.getClass ());
                return null;
            }
        }
    }
    
    /// sets userdata (which has to act as proxy) for GARVEREN object
    private final static void setUserData (Object object, int garverenType, Proxy data)
    {
        // Called with a proxy to link an object and with null to unlink it, as purgeAndReplaceWith
        // does for the replaced object.
        switch (garverenType)
        {
            case 0: // node
                ((Node)object).setUserData (data);
                break;
            case 1: // class
            case 2: // domain
                ((NetworkModel)object).setUserData (data);
                break;
            case 4: // class collection
                ((ClassCollection)object).setUserData (data);
                break;
            case 5: // table
                ((Table)object).setUserData   (data);
                break;
            case 6: // model
                ((Model)object).setUserData   (data);
                break;
            case 7: // dataset
                ((DataSet)object).setUserData (data);
                break;
            case 8: // script
                ((Script)object).setUserData (data);
                break;
            case 9: // clique
                ((Clique)object).setUserData (data);
                break;
            case 10: // junction tree
                ((JunctionTree)object).setUserData (data);
                break;
            default:
            {
                System.out.println ("ERROR: no implementation to set user data for object of type " + object.getClass ());
            }
        }
    }

    // builds the URL for a new proxy of the given object
    private final String generateUrl (Proxy parentProxy, Object object, int garverenType, long storeIdentifier) throws ExceptionGarveren
    {
        // Root URLs are a fixed prefix plus identifier; child URLs extend the parent's URL, so a
        // class under collection A reads /rest/cc/A/class/B.
        StringBuilder sb = new StringBuilder (128); // pre-allocate
        switch (garverenType)
        {
            case 2: // domain
                sb.append ("/rest/domain/");
                break;
            case 1: // class
                // A class's parent proxy must be a class collection; getProxyFromObject always
                // supplies one via getClassCollection.
                if (parentProxy.garverenType == 4)
                {
                    sb.append (parentProxy.strUrl);
                    sb.append ("/class/");
                }
                else
                {
                    System.out.println ("ERROR: generateUrl impossible class parent type - not classcollection!");
                    return null;
                }
                break;
            case 4: // class collection
                sb.append ("/rest/cc/");
                break;
            case 0: // node
                // Node, table and model append their identifier and return inside the inner
                // switch, so a table under class B of collection A gets
                // /rest/cc/A/class/B/table/C.
                switch (parentProxy.garverenType)
                {
                    case 1:
                    case 2:
                        sb.append (parentProxy.strUrl);
                        sb.append ("/node/");
                        ObjectStore.appendIdentifier (storeIdentifier, sb);
                        return sb.toString ();
                    default:
                    {
                        System.out.println ("ERROR: generateUrl impossible node parent type - not domain or class!");
                        return null;
                    }
                }
            case 5: // table
                switch (parentProxy.garverenType)
                {
                    case 1:
                    case 2:
                        sb.append (parentProxy.strUrl);
                        sb.append ("/table/");
                        ObjectStore.appendIdentifier (storeIdentifier, sb);
                        return sb.toString ();
                    default:
                    {
                        System.out.println ("ERROR: generateUrl impossible table parent type - not domain or class!");
                        return null;
                    }
                }
            case 6: // model
                switch (parentProxy.garverenType)
                {
                    case 1:
                    case 2:
                        sb.append (parentProxy.strUrl);
                        sb.append ("/model/");
                        ObjectStore.appendIdentifier (storeIdentifier, sb);
                        return sb.toString ();
                    default:
                    {
                        System.out.println ("ERROR: generateUrl impossible model parent type - not domain or class!");
                        return null;
                    }
                }
            case 7: // dataset
                sb.append ("/rest/dataset/");
                break;
            case 8: // script
                sb.append ("/rest/script/");
                break;
            case 9: // clique
            	// Cliques and junction trees are accepted only under a domain, which is also the
            	// only parent parseObjectInfo allows for them.
            	if (parentProxy.garverenType==2)
            	{
            		sb.append (parentProxy.strUrl);
            		sb.append ("/clique/");
            	}
            	else
            	{
            		System.out.println ("ERROR: generateUrl impossible clique/junctiontree parent type - not domain!");
            		return null;
            	}
            	break;
            case 10: // junction tree
            	if (parentProxy.garverenType==2)
            	{
            		sb.append (parentProxy.strUrl);
            		sb.append ("/junctiontree/");
            	}
            	else
            	{
            		System.out.println ("ERROR: generateUrl impossible clique/junctiontree parent type - not domain!");
            		return null;
            	}
            	break;
            default:
            {
                System.out.println ("ERROR: generateUrl not implemented for " + object.getClass ());
                return null;
            }
        }

        // Shared tail for the cases that break out of the switch: the store identifier closes
        // every URL.
        ObjectStore.appendIdentifier (storeIdentifier, sb);
        return sb.toString ();
    }

    // garbage collection pass, run periodically by the GC thread
    private final void performGC ()
    {
        // beginTime is used only to report the pass duration to the statistics collector.
        long beginTime = System.currentTimeMillis ();
        
        // Roots last hit before this instant are due; with a 600 s timeout at time 1000000 ms the
        // cutoff is 400000, so a root hit at 350000 is collected and one hit at 450000 kept.
        long criteria = System.currentTimeMillis () - timeoutMillis;

        int numDeleted = 0;
        int numDead = 0;
        // The size is read once; roots added during the pass land past this bound and are checked
        // on the next pass.
        int numObjects = gcWatchedProxies.size ();
        for (int i = 0; i < numObjects; ++i)
        {
            RootProxy p = gcWatchedProxies.get (i);
            
            // lastHit is volatile and read without the root lock, so a request that starts right
            // after this check can still find the root deleted.
            if (p.lastHit<criteria)
            {
                if (p.deleted)
                {
                    ++numDead;
                    // Roots already deleted elsewhere only leave the watch list; the index and
                    // bound are stepped back so the shifted next entry is not skipped.
                    gcWatchedProxies.remove (i);
                    --i;
                    --numObjects;
                }
                else
                {
                    try
                    {
                        // Waits up to a minute for any request holding the tree; the lock is
                        // reentrant, so delete's own locking inside the held lock does not block.
                        if (p.tryLock (60000))
                        {
                            try
                            {
                                // delete object
                                p.delete ();

                                ++numDeleted;

                                // remove from watched list
                                gcWatchedProxies.remove (i);
                                --i;
                                --numObjects;
                            }
                            finally
                            {
                                // Releases the tryLock acquisition whether delete succeeded or
                                // threw.
                                p.unlock ();
                            }
                        }
                        else
                        {
                            // A root that stays locked is retried on later passes; after five
                            // failures the process exits.
                            ++p.gcFails;
                            System.out.println ("ERROR: Cannot garbage collect object - blocked by some GARVEREN function invocation: " + p.strUrl);
                            WebService.statCollector.internalError ();
                            
                            if (p.gcFails >= 5)
                            {
                                System.out.println ("ERROR: Finally giving up garbage collecting object - shutting down to prevent leaking memory!");
                                System.exit (1);
                            }
                        }
                    }
                    catch (Exception err)
                    {
                        System.out.println ("Error when garbage collecting some GARVEREN object!");
                        WebService.statCollector.internalError ();
                        err.printStackTrace ();
                        // An exception during delete keeps the root on the watch list for another
                        // try; this path raises gcFails but never checks the exit limit.
                        ++p.gcFails;
                    }
                }
            }
        }

        long endTime = System.currentTimeMillis ();
        long duration = endTime - beginTime;
        WebService.statCollector.performedGC (duration);
    }
    
    /**
     * Accepts /rest/cc/<id>/class/<id>/node/<id> or /rest/domain/<id>/node/<id>; the middle
     * identifiers are only parsed, not looked up.
     */
    public final Proxy parseNodeProxyUrl (Reader r) throws IOException
    {
        if (
            ParseHelper.acceptSlash (r)       && ParseHelper._rest (r)     && ParseHelper.acceptSlash (r) && ParseHelper.mark (r)
            )
        {
            // If the cc form fails at any point, reset returns the reader to the mark after /rest/
            // and the domain form is tried.
            if (
                ParseHelper._cc (r)           && ParseHelper.acceptSlash (r)      && ObjectStore.parseIdentifier (r) != -1  && ParseHelper.acceptSlash (r)
                &&
                ParseHelper._class (r)        && ParseHelper.acceptSlash (r)      && ObjectStore.parseIdentifier (r) != -1  && ParseHelper.acceptSlash (r)
                &&
                ParseHelper._node (r)         && ParseHelper.acceptSlash (r)
                )
            {
                long identifier = ObjectStore.parseIdentifier (r);
                if (identifier != -1)
                {
                    // The store entry is returned without a hit and without checking that it is a
                    // node.
                    return proxies.get (identifier);
                }
            }
            else if (
                ParseHelper.reset (r)         && ParseHelper._domain (r)      && ParseHelper.acceptSlash (r)      && ObjectStore.parseIdentifier (r) != -1 && ParseHelper.acceptSlash (r)
                &&
                ParseHelper._node (r)         && ParseHelper.acceptSlash (r)
                )
            {
                long identifier = ObjectStore.parseIdentifier (r);
                if (identifier != -1)
                {
                    return proxies.get (identifier);
                }
            }
        }
        
        return null;
    }
    
    
    /**
     * Accepts only /rest/cc/<id>/class/<id>; the collection identifier is skipped and only the
     * class identifier is looked up.
     */
    public final Proxy parseClassProxyUrl (Reader r) throws IOException
    {
        if (
            ParseHelper.acceptSlash (r)   && ParseHelper._rest (r)     && ParseHelper.acceptSlash (r) && ParseHelper._cc (r)    && ParseHelper.acceptSlash (r)
            &&
            ObjectStore.parseIdentifier (r) != -1  && ParseHelper.acceptSlash (r)
            &&
            ParseHelper._class (r)        && ParseHelper.acceptSlash (r)
            )
        {
            long identifier = ObjectStore.parseIdentifier (r);
            if (identifier != -1)
            {
                return proxies.get (identifier);
            }
        }
        
        return null;
    }

    /**
     * Accepts /rest/dataset/<id> and returns the store entry for that identifier without
     * refreshing its root.
     */
    public final Proxy parseDataSetProxyUrl (Reader r) throws IOException
    {
        if (
            ParseHelper.acceptSlash (r)   && ParseHelper._rest (r)     && ParseHelper.acceptSlash (r) && ParseHelper._dataset (r) && ParseHelper.acceptSlash (r)
            )
        {
            long identifier = ObjectStore.parseIdentifier (r);
            if (identifier != -1)
            {
                return proxies.get (identifier);
            }
        }
        
        return null;
    }
    
    /**
     * Fills info in place for a request path, with 'G' or 'P' naming the lookup table to use; info
     * is always reset first.
     */
    public final void parseObjectInfo (Reader r, char requestMethod, ObjectInfo info) throws IOException
    {
        info.garverenClass = null;
        info.proxy = null;
        info.method = null;
        info.methodReturnType = 100;
        info.methodParameterTypes = null;
        
        int slashLen = 0;
        long identifier = -1;
        
        // Accepted paths are /rest and /rest/cc/<id>[/class/<id>[/node|table|model/<id>]]. Also
        // accepted are /rest/domain/<id>[/node|table|model|junctiontree|clique/<id>],
        // /rest/dataset/<id> and /rest/script/<id>. garverenClass advances only after a segment's
        // keyword and identifier both parse, and the reader is marked there. reset with slashLen
        // rewinds so the next keyword alternative can be tried.
        if (
            ParseHelper.acceptSlash (r)       && ParseHelper._rest (r)     && ParseHelper.mark (r)
            )
        {
            info.garverenClass = WebService.Rest.class;
            
            // slashLen records how much the slash consumed so that reset(r, slashLen) can step
            // back to just after /rest when a keyword does not match.
            if ((slashLen = ParseHelper.acceptSlashLen (r)) != 0)
            {
                if (
                    ParseHelper._cc (r)           && ParseHelper.acceptSlash (r)      && (identifier = ObjectStore.parseIdentifier (r)) != -1  && ParseHelper.mark (r)
                    )
                {
                    info.garverenClass = ClassCollection.class;
                    
                    if (
                        ParseHelper.acceptSlash (r)
                        &&
                        ParseHelper._class (r)        && ParseHelper.acceptSlash (r)      && (identifier = ObjectStore.parseIdentifier (r)) != -1  && ParseHelper.mark (r)
                        )
                    {
                        info.garverenClass = COM.garveren.HAPI.Class.class;
                        
                        if ((slashLen = ParseHelper.acceptSlashLen (r)) != 0)
                        {
                            if (ParseHelper._node (r) && ParseHelper.acceptSlash (r))
                            {
                                if ((identifier = ObjectStore.parseIdentifier (r)) != -1 && ParseHelper.mark (r))
                                {
                                    info.garverenClass = Node.class;
                                }
                            }
                            else if (ParseHelper.reset (r, slashLen) && ParseHelper._table (r) && ParseHelper.acceptSlash (r))
                            {
                                if ((identifier = ObjectStore.parseIdentifier (r)) != -1 && ParseHelper.mark (r))
                                {
                                    info.garverenClass = Table.class;
                                }
                            }
                            else if (ParseHelper.reset (r, slashLen) && ParseHelper._model (r) && ParseHelper.acceptSlash (r))
                            {
                                if ((identifier = ObjectStore.parseIdentifier (r)) != -1 && ParseHelper.mark (r))
                                {
                                    info.garverenClass = Model.class;
                                }
                            }
                        }
                    }
                }
                else if (ParseHelper.reset (r, slashLen) && ParseHelper._domain (r)   && ParseHelper.acceptSlash (r))
                {
                    if ((identifier = ObjectStore.parseIdentifier (r)) != -1  && ParseHelper.mark (r))
                    {
                        info.garverenClass = Domain.class;
                        
                        if ((slashLen = ParseHelper.acceptSlashLen (r)) != 0)
                        {
                            if (ParseHelper._node (r) && ParseHelper.acceptSlash (r))
                            {
                                if ((identifier = ObjectStore.parseIdentifier (r)) != -1 && ParseHelper.mark (r))
                                {
                                    info.garverenClass = Node.class;
                                }
                            }
                            else if (ParseHelper.reset (r, slashLen) && ParseHelper._table (r) && ParseHelper.acceptSlash (r))
                            {
                                if ((identifier = ObjectStore.parseIdentifier (r)) != -1 && ParseHelper.mark (r))
                                {
                                    info.garverenClass = Table.class;
                                }
                            }
                            else if (ParseHelper.reset (r, slashLen) && ParseHelper._model (r) && ParseHelper.acceptSlash (r))
                            {
                                if ((identifier = ObjectStore.parseIdentifier (r)) != -1 && ParseHelper.mark (r))
                                {
                                    info.garverenClass = Model.class;
                                }
                            }
                            else if (ParseHelper.reset (r, slashLen) && ParseHelper._junctiontree (r) && ParseHelper.acceptSlash (r))
                            {
                                if ((identifier = ObjectStore.parseIdentifier (r)) != -1 && ParseHelper.mark (r))
                                {
                                	info.garverenClass = JunctionTree.class;
                                }
                            }
                            else if (ParseHelper.reset (r, slashLen) && ParseHelper._clique (r) && ParseHelper.acceptSlash (r))
                            {
                                if ((identifier = ObjectStore.parseIdentifier (r)) != -1 && ParseHelper.mark (r))
                                {
                                	info.garverenClass = Clique.class;
                                }
                            }
                        }
                    }
                }
                else if (ParseHelper.reset (r, slashLen) && ParseHelper._dataset (r) && ParseHelper.acceptSlash (r))
                {
                    if ((identifier = ObjectStore.parseIdentifier (r)) != -1 && ParseHelper.mark (r))
                    {
                        info.garverenClass = DataSet.class;
                    }
                }
                else if (ParseHelper.reset (r, slashLen) && ParseHelper._script (r) && ParseHelper.acceptSlash (r))
                {
                    if ((identifier = ObjectStore.parseIdentifier (r)) != -1 && ParseHelper.mark (r))
                    {
                        info.garverenClass = Script.class;
                    }
                }
            }
        }
        // Rewinds to the last mark, which sits just after the deepest segment that parsed fully,
        // so the method lookup below reads the rest of the path.
        r.reset ();
        
        if (info.garverenClass != null)
        {
            int garverenType;
            if (info.garverenClass == WebService.Rest.class)
            {
                // A plain /rest target must not carry an identifier; such a request is rejected
                // and both class and proxy are cleared.
                if (identifier != -1)
                {
                    System.out.println ("ERROR: /rest should not have a proxy identifier!");
                    info.garverenClass = null;
                    info.proxy = null;
                    return;
                }
                garverenType = 50; // rest
            }
            else
            {
                // identifier holds the deepest parsed identifier; a missing or dead store entry
                // returns with garverenClass set but proxy and method null.
                if (identifier != -1 && (info.proxy = proxies.get (identifier)) != null && hit (info.proxy) != null)
                {
                    garverenType = info.proxy.garverenType;
                    
                    // Guards against an identifier of another kind, such as a data set's
                    // identifier placed after /rest/domain/.
                    if (GarverenType.garverenTypeToClass[garverenType] != info.garverenClass)
                    {
                        System.out.println ("ERROR: parsing: mismatch between object type and type from url!");
                        info.garverenClass = null;
                        info.proxy = null;
                        return;
                    }
                }
                else return;
            }
            JavaMethods.PerfectHashLookup javaMethodLookup;
            // Only 'G' and 'P' are dispatched; any other request method returns with the proxy
            // filled but no method.
            if (requestMethod == 'G')
            {
                javaMethodLookup = GET_methodLookup [garverenType];
            }
            else if (requestMethod == 'P')
            {
                javaMethodLookup = POST_methodLookup [garverenType];
            }
            else return;
            
            // parseMethod returns the row index or -1; the three tables are parallel arrays, so
            // one index selects method, parameter types and return type together.
            int index = javaMethodLookup.parseMethod (r);
            if (index != -1)
            {
                info.method = javaMethodLookup.methodTable [index];
                info.methodParameterTypes = javaMethodLookup.parameterTypeTable [index];
                info.methodReturnType = javaMethodLookup.returnTypeTable [index];
            }
        }
    }
    
    /// hits a resource and thereby its entire tree, which effectively pardons from GC pass
    private final static Proxy hit (Proxy proxy)
    {
        // Accepting null lets callers pass a store lookup straight through.
        if (proxy == null)
            return null;
            
        // Only the root's time is updated, because GC decides per root; touching any child keeps
        // the whole tree alive.
        proxy.root.lastHit = System.currentTimeMillis ();
        return proxy;
    }
    
    /// deletes some GARVEREN object
    private final static void deleteGarverenObject (int garverenType, Object object) throws ExceptionGarveren, Script.ScriptException
    {
        // Each case deletes only a live object, so objects already removed together with their
        // parent, such as children after the root's delete, are skipped.
        switch (garverenType)
        {
            case 0: // node
                if (((Node)object).isAlive ()) ((Node)object).delete ();
                break;
            case 1: // class
                if (((COM.garveren.HAPI.Class)object).isAlive ()) ((COM.garveren.HAPI.Class)object).delete ();
                break;
            case 2: // domain
                if (((Domain)object).isAlive ()) ((Domain)object).delete ();
                break;
            case 4: // class collection
                if (((ClassCollection)object).isAlive ()) ((ClassCollection)object).delete ();
                break;
            case 5: // table
                if (((Table)object).isAlive ()) ((Table)object).delete ();
                break;
            case 6: // model
                if (((Model)object).isAlive ()) ((Model)object).delete ();
                break;
            case 7: // dataset
                if (((DataSet)object).isAlive ()) ((DataSet)object).delete ();
                break;
            case 8: // script
                if (((Script)object).isAlive ()) ((Script)object).delete ();
                break;
            default:
            {
                System.out.println ("ERROR: missing delete implementation for " + object.getClass ());
            }
        }
    }
}
