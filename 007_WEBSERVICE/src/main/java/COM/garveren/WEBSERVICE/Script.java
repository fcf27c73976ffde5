/*
 * Runs one user-supplied JavaScript object per instance inside its own Rhino scope and lets Java
 * callers call its methods with JSON text in and JSON text out. The constructor builds the scope,
 * loads bundled helper scripts from the classpath, evaluates the user's script file and then
 * builds the user object through a helper JS object wrapped as ServiceFunctions. After that,
 * invoke, reflectMethods, methodExists, keepAlive and delete all go through that helper until
 * delete clears everything. A global context factory limits each outermost call into script code
 * by wall-clock time, and a class shutter lets scripts see only InternalRequest. Per-instance
 * argument arrays are reused on every call, so one instance should be driven by one thread at a
 * time.
 */
package COM.garveren.WEBSERVICE;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Pattern;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

class Script {
    /**
     * Used by evalScript(scope, jarPath) to read the bundled helper scripts as classpath
     * resources.
     */
    private static final ClassLoader classLoader = ClassLoader.getSystemClassLoader();
    private static final String[] stringArraySingleEmptyString = new String[] { "" };
    private static final String[] emptyStringArray = new String[] {};
    private final String[] singleStringArray = new String[] { null };
    private static final Pattern argSplitter = Pattern.compile("&=");
    /**
     * A letter or underscore followed by word characters: "MyService" and "_x1" pass, while "1abc"
     * and "a.b" fail. The check matters because the name is pasted straight into JS source later
     * in the constructor.
     */
    private static final Pattern cIdentifier = Pattern.compile("^[a-zA-Z_]+\\w*$");

    static final Object[] noArgs = new Object[0];
    /**
     * Reused by the callMethod overloads, which fill these arrays before a call and null them in
     * finally so that no argument stays referenced.
     */
    final Object[] singleArg = new Object[] {null};
    final Object[] twoArgs = new Object[] {null, null};
    final Object[] threeArgs = new Object[] {null, null, null};

    private Object jsObj;
    /**
     * The helper JS object from servicefunctions.js; it is placed in the scope as _GARVEREN_SERVER
     * only while trusted setup code runs.
     */
    private Object serviceObject;
    private final String jsConstructorName;
    private ServiceFunctions sf;
    private InternalRequest internalRequest;
    private boolean deleted = false;
    private Object _userData = null;
    private Scriptable scope;

    //
    // Prefix prepended to every user script.
    //
    private static final byte[] cleanseGlobals = (
        " "
        ).getBytes();

    static {
        // Runs once when the class loads, before any constructor calls Context.enter, so every
        // context this process creates comes from MyFactory.
        ContextFactory.initGlobal(new MyFactory());
    }

    /**
     * Shared by all instances; changing it affects every script's later calls.
     */
    public static long maxExecutionTimeMillis = 30L;

    public static class MyFactory extends ContextFactory {
        private static class MyContext extends Context {
            /**
             * Set by doTopCall and read by observeInstructionCount.
             */
            long startTime;
            public MyContext(ContextFactory factory){ super(factory); }
        }

        @Override
        protected Context makeContext() {
            MyContext cx = new MyContext(this);
            // Sets how often observeInstructionCount runs, so a script can exceed the limit by up
            // to one batch of instructions before the overrun is noticed.
            cx.setInstructionObserverThreshold(10000); // process max 10000 js instructions between each check of the clock
            // Rhino's instruction observer works only in interpreted mode, so the time limit
            // depends on this setting.
            cx.setOptimizationLevel(-1);  // run in interpreted mode
            cx.setClassShutter(classShutter);
            return cx;
        }

        @Override
        protected void observeInstructionCount(Context cx, int instructionCount) {
            MyContext mcx = (MyContext) cx;
            long currentTime = System.currentTimeMillis();
            // Example: with startTime 1000 and the clock at 1031, 31 > 30, so the call is aborted.
            if (currentTime - mcx.startTime > maxExecutionTimeMillis) {
                // ScriptError extends Error rather than Exception, which is why the public methods
                // below catch it separately from java.lang.Exception.
                throw new ScriptError(Context.reportRuntimeError("script execution time exceeding "+ maxExecutionTimeMillis +" ms."));
            }
        }

        /**
         * Runs on each outermost call into script code, so the time limit restarts for each
         * evaluation or method call rather than covering the object's whole life.
         */
        protected Object doTopCall(
            Callable callable,
            Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
        {
            MyContext mcx = (MyContext) cx;

            // Set current time as a start time
            mcx.startTime = System.currentTimeMillis();

            return super.doTopCall(callable, cx, scope, thisObj, args);
        }

        public static class ScriptError extends Error {
            public EvaluatorException rhinoException;

            public ScriptError(EvaluatorException argRhinoException) {
                // The message is copied for Java callers, and the original is kept so
                // getErrorDetails can read its script stack.
                super(argRhinoException.getMessage()); // custom exception with error message
                rhinoException = argRhinoException;
            }
        }
    }

    private static String createUniqueIdentifier() {
        return "__HUGINJS_" + UUID.randomUUID().toString().replace('-', '_');
    }

    private final static Object jsUndefined = Context.getUndefinedValue();

    private static final Object filterResult(Object result) {
        // Maps JS "no value" results to Java null, so callers only need a single null check.
        return ((result == Scriptable.NOT_FOUND || result == jsUndefined) ? null : result);
    }

    private static Object evalScript(Scriptable scope, Reader srcReader, String jsFilename) throws Exception {
        // Context.enter nests here when the constructor has already entered, and each exit in
        // finally undoes just this level.
        Context cx = Context.enter();
        try {
            Object result = cx.evaluateReader(
                scope,
                srcReader,
                jsFilename,
                0,
                null);
            result = filterResult(result);
            return result;
        } finally {
            Context.exit();
            // The reader is closed even when evaluation throws.
            srcReader.close();
        }
    }

    private static Object evalScript(Scriptable scope, String jarPath) throws Exception {
        // A missing resource gives a null stream, which fails here with an exception that the
        // constructor turns into a ScriptException.
        InputStreamReader js = new InputStreamReader(classLoader.getResourceAsStream(jarPath));
        return evalScript(scope, js, jarPath);
    }

    /**
     * Evaluates inline setup code; "string::jsCode" is the file name shown in its error stacks.
     */
    private static Object evalString(Scriptable scope, String jsCode) throws Exception {
        Context cx = Context.enter();
        try {
            Object result = cx.evaluateString(
                scope,
                jsCode,
                "string::jsCode",
                0,
                null);
            result = filterResult(result);
            return result;
        } finally {
            Context.exit();
        }
    }

    private static Object callMethod(Scriptable jsObject, String methodName) {
        Context cx = Context.enter();
        try {
            Object result = ScriptableObject.callMethod(cx, jsObject, methodName, noArgs);
            result = filterResult(result);
            return result;
        } finally {
            Context.exit();
        }
    }

    /**
     * Passing arguments through the shared singleArg avoids allocating an array per call.
     */
    private Object callMethod(Scriptable jsObject, String methodName, Object arg) {
        Context cx = Context.enter();
        try {
            singleArg[0] = arg;
            Object result = ScriptableObject.callMethod(cx, jsObject, methodName, singleArg);
            result = filterResult(result);
            return result;
        } finally {
            singleArg[0] = null;
            Context.exit();
        }
    }

    private Object callMethod(Scriptable jsObject, String methodName, Object arg0, Object arg1) {
        Context cx = Context.enter();
        try {
            twoArgs[0] = arg0; twoArgs[1] = arg1;
            Object result = ScriptableObject.callMethod(cx, jsObject, methodName, twoArgs);
            result = filterResult(result);
            return result;
        } finally {
            twoArgs[0] = null; twoArgs[1] = null;
            Context.exit();
        }
    }

    private Object callMethod(Scriptable jsObject, String methodName, Object arg0, Object arg1, Object arg2) {
        Context cx = Context.enter();
        try {
            threeArgs[0] = arg0; threeArgs[1] = arg1; threeArgs[2] = arg2;
            Object result = ScriptableObject.callMethod(cx, jsObject, methodName, threeArgs);
            result = filterResult(result);
            return result;
        } finally {
            threeArgs[0] = null; threeArgs[1] = null; threeArgs[2] = null;
            Context.exit();
        }
    }

    /**
     * Loads json2.js first, which gives servicefunctions.js JSON support. The second script's
     * completion value must be an object, which the cast requires. Each adapter method forwards to
     * the JS method of the same name on that object.
     */
    private ServiceFunctions injectServiceFunctions(Scriptable scope) throws Exception {
        Context.enter();
        try {
            // Load JSON support and the service functions object
            evalScript(scope,"serverjs/json2.js");

            final Scriptable sfInstance = (Scriptable) evalScript(scope,"serverjs/servicefunctions.js");

            ServiceFunctions sf = new ServiceFunctions() {
                public boolean methodExists(Object jsObject, String methodName) { return (Boolean) callMethod(sfInstance, "methodExists", jsObject, methodName); };
                public String jsonStringify(Object jsonObject) { return (String) callMethod(sfInstance, "jsonStringify", jsonObject); }
                public Object jsonParse(String jsonString) { return callMethod(sfInstance, "jsonParse", jsonString); }
                public Object invokeUserFunction(Object jsObject, String methodName, Object jsonObject) { return callMethod(sfInstance, "invokeUserFunction", jsObject, methodName, jsonObject); }
                public Object getError(String errPosition) { return callMethod(sfInstance, "getError", errPosition); }
                public Object getProperty(Object jsObject, String propertyName) { return callMethod(sfInstance, "getProperty", jsObject, propertyName); }
                public void setProperty(Object jsObject, String propertyName, Object propertyValue) { callMethod(sfInstance, "setProperty", jsObject, propertyName, propertyValue); }
                // Boxes the int so Rhino receives a JS number.
                public void setProperty(Object jsObject, String propertyName, int propertyValue) { callMethod(sfInstance, "setProperty", jsObject, propertyName, Integer.valueOf(propertyValue)); }
                public void setDeleting(boolean setDelete) { callMethod(sfInstance, "setDeleting"); }
                public Object getServiceObject() { return sfInstance; }
                public Object constructUserObject(Object args) { return callMethod(sfInstance, "constructUserObject", args); }
                public void setInternalRequestObject(InternalRequest internalRequest) { callMethod(sfInstance, "setInternalRequestObject", internalRequest); }
                public void runTimers() { callMethod(sfInstance, "runTimers"); }
                public Object reflectMethodNames(Object jsObject) { return callMethod(sfInstance, "reflectMethodNames", jsObject); }
            };

            return sf;
        } finally {
            Context.exit();
        }
    }

    // Escapes a value for use inside a single-quoted JS string literal
    private static String escapeJsString(String s) {
        // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
        // doubled again; "a'b" becomes "a\'b".
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public Script(File scriptFile, String scriptUrl, String refererUrl, String constructorName, String arguments) throws ScriptException {
        // Ensure that constructor (function) name is a valid C identifier
        jsConstructorName = constructorName;
        // Rejecting the name here stops any text other than an identifier from being injected into
        // the setup code below.
        if (!cIdentifier.matcher(jsConstructorName).matches()) {
            throw new ScriptException("constructor name not a valid C identifier: "+jsConstructorName);
        }

        internalRequest = new InternalRequest();

        Context cx = Context.enter();
        try {
            // A malformed referer throws before sf exists, so the generic catch wraps it directly.
            URL location = new URL(refererUrl);

            if (!WebService.isHttp(location.getProtocol())) {
                throw new ScriptException("bad url: "+refererUrl);
            }

            // Each instance gets its own set of standard objects, so scripts do not share global
            // state.
            scope = cx.initStandardObjects();

            //
            // Inject service functions into the JS scope.
            //
            sf = injectServiceFunctions(scope);
            serviceObject = sf.getServiceObject();
            // Gives the helper script the Java InternalRequest, the one class the class shutter
            // makes visible.
            sf.setInternalRequestObject(internalRequest);

            //
            // Load the client API with the server interface exposed
            //
            exposeServerInterface();
            // _GARVEREN_SERVER exists only while garveren.js loads and HAPI is constructed. It is
            // removed before the user script's top-level code runs.
            evalScript(scope,"websrc/garveren.js");

            //
            // Construct instance of "HAPI"
            //
            evalString(scope, "new HAPI();");
            // Removed before the user script runs, so the user's top-level code cannot reach the
            // helper object.
            hideServerInterface();

            //
            // Evaluate the user script, prefixed by cleanseGlobals.
            //
            evalScript(scope,
                       new InputStreamReader(new SequenceInputStream(
                                        new ByteArrayInputStream(cleanseGlobals),
                                        new FileInputStream(scriptFile))),
                       scriptUrl);

            // Re-exposed briefly so trusted code can record the user constructor and the referer
            // location. The location host always carries a port: an http referer with no explicit
            // port gets ":80".
            exposeServerInterface();
            evalString(scope,
                       "_GARVEREN_SERVER.userConstructor="+jsConstructorName+";\n"+
                       "_GARVEREN_SERVER.location.protocol='" + location.getProtocol() + ":';\n" +
                       "_GARVEREN_SERVER.location.host='" + escapeJsString(location.getHost()) + ":"+ (location.getPort() != -1 ? location.getPort() : location.getDefaultPort()) +"';\n" +
                       "_GARVEREN_SERVER.location.pathname='" + escapeJsString(location.getPath()) + "';\n");
            hideServerInterface();

            //
            // Parse constructor arguments
            //
            Object json;
            try {
                // The constructor arguments arrive as JSON text and become a JS value here.
                json = sf.jsonParse(arguments);
            }
            catch(java.lang.Exception ex) {
                throw new ScriptException("Could not parse constructor arguments");
            }

            //
            // Call constructor in JS
            //
            try {
                jsObj = sf.constructUserObject(json);
            }
            catch(java.lang.Exception jserror) {
                // JS errors during construction are turned into JSON error text built by the
                // helper script.
                throw new ScriptException(sf.jsonStringify(sf.getError(getErrorDetails(jserror))));
            }
        }
        catch(ScriptException se) {
            // Rethrown unchanged; otherwise the next catch would wrap it again and lose its
            // message.
            throw se;
        }
        catch(java.lang.Exception ex) {
            ex.printStackTrace();
            // A null sf means the failure happened before the helper loaded, so no JS error
            // formatting is available.
            if (sf == null) {
                throw new ScriptException(ex);
            }
            throw new ScriptException(sf.jsonStringify(sf.getError(getErrorDetails(ex))));
        }
        catch(MyFactory.ScriptError se) {
            // Catches the timeout Error raised by MyFactory.
            throw new ScriptException(sf.jsonStringify(sf.getError(getErrorDetails(se))));
        }
        finally {
            Context.exit();
        }
    }

    /**
     * Builds the message, then one line per script stack frame when the throwable is a
     * RhinoException or a ScriptError wrapping one.
     */
    private static String getErrorDetails(Throwable ex) {
        StringBuilder result = new StringBuilder();

        result.append(ex.getMessage());
        org.mozilla.javascript.RhinoException re = null;

        if  (ex instanceof org.mozilla.javascript.RhinoException)
            re = (org.mozilla.javascript.RhinoException) ex;

        if  (ex instanceof MyFactory.ScriptError)
            re = ((MyFactory.ScriptError) ex).rhinoException;

        if  (re != null) {
            for (org.mozilla.javascript.ScriptStackElement stackElement : re.getScriptStack()) {
                result.append('\n');
                result.append(stackElement);
            }
        }

        return result.toString();
    }

    public void setUserData(Object data) { _userData = data; }

    public Object getUserData() { return _userData; }

    //
    // Has object been deleted ?
    //
    public boolean isAlive() { return deleted == false; }

    //
    // No-op to perform pending actions
    //
    public void keepAlive() throws ScriptException {
        // Lets callers run timers that the script has queued, so this method must be called
        // periodically for them to fire; the time limit applies here too.
        if (deleted) throw new ScriptException("Object is not alive");

        //
        // Run pending javascript timers
        //
        sf.runTimers();
    }

    //
    // Close current instance
    //
    public void delete() throws ScriptException {
        try {
            if (!deleted) {
                // Set first, so a repeated delete does nothing and the other public methods reject
                // further calls.
                deleted = true;

                //
                // Flush pending jobs
                //
                try {
                    // Gives pending timers one last run; failures are printed but do not stop the
                    // cleanup.
                    sf.setDeleting(true);
                    sf.runTimers();
                }
                catch(Throwable ignored) {
                    ignored.printStackTrace();
                }

                //
                // Make entire object, including internal request, as unusable.
                //
                try {
                    // Takes the request object away from the script so it cannot issue further
                    // internal requests.
                    sf.setInternalRequestObject(null);
                } catch (Throwable t) {
                }

                //
                // Clear scope from properties
                //
                Object[] propertyIds = null;
                try {
                    // Property ids can be names or array indexes, so each kind is deleted with the
                    // matching overload below.
                    propertyIds = scope.getIds();
                } catch (Throwable t) {}

                if (propertyIds != null) {
                    for (Object o : propertyIds) {
                        try {
                            if (o instanceof String) {
                                scope.delete((String) o);
                            } else if (o instanceof Number) {
                                scope.delete(((Number) o).intValue());
                            }
                        } catch (Throwable ignored) {}
                    }
                }

                //
                // Remove all references
                //
                scope = null;
                // Dropping these references lets the scope and user object be garbage collected;
                // the instance cannot be used again afterwards.
                jsObj = null;
                sf = null;
                internalRequest = null;
            }
        } catch(java.lang.Exception ex) {
            throw new ScriptException(ex);
        } catch(MyFactory.ScriptError se) {
            throw new ScriptException(se.getMessage());
        }
    }

    //
    // Invoke method with Java arguments
    //
    public String invoke(String method, String arguments) throws ScriptException {
        // Rejects calls after delete, since sf and jsObj are null by then.
        if (deleted) throw new ScriptException("Object is not alive");

        //
        // Parse arguments
        //
        Object json;
        try {
            json = sf.jsonParse(arguments);
        } catch(java.lang.Exception ex) {
            throw new ScriptException("Could not parse arguments");
        }

        //
        // Invoke the user function
        //
        Object result;
        try {
            // Both the argument parsing and the method call go through the helper, so the user
            // method receives JS values, not Java strings.
            result = sf.invokeUserFunction(jsObj, method, json);
        } catch(java.lang.Exception ex) {
            throw new ScriptException(sf.jsonStringify(sf.getError(getErrorDetails(ex))));
        } catch(MyFactory.ScriptError se) {
            // A timeout during the method call lands here.
            throw new ScriptException(sf.jsonStringify(sf.getError(getErrorDetails(se))));
        }

        try {
            // The result is turned back into JSON text; a null result is also passed to
            // jsonStringify.
            return sf.jsonStringify(result);
        } catch (Throwable ex) {
            System.out.println(ex);
            throw new ScriptException("Strange? Could not JSON encode result!");
        }
    }

    public String reflectMethods() throws ScriptException {
        if (deleted) throw new ScriptException("Object is not alive");

        Object result;
        try {
            result = sf.reflectMethodNames(jsObj);
        } catch(java.lang.Exception ex) {
            // No details are available here, so the error object is built with a null position.
            throw new ScriptException(sf.jsonStringify(sf.getError(null)));
        }

        try {
            return sf.jsonStringify(result);
        } catch( java.lang.Exception ex) {
            System.out.println(ex);
            throw new ScriptException("Strange? Could not JSON encode result!");
        }
    }

    public boolean methodExists(String method) throws ScriptException {
        if (deleted) throw new ScriptException("Object is not alive");
        return sf.methodExists(jsObj, method);
    }

    private void exposeServerInterface() {
        // Binds the helper object as a global so setup scripts can refer to _GARVEREN_SERVER.
        scope.put("_GARVEREN_SERVER", scope, serviceObject);
    }

    private void hideServerInterface() {
        scope.delete("_GARVEREN_SERVER");
    }

    //
    // Interface class to Java functions
    //
    public interface ServiceFunctions {
        public boolean methodExists(Object jsObject, String methodName);

        public String jsonStringify(Object jsonObject);

        public Object jsonParse(String jsonString);

        public Object invokeUserFunction(Object jsObject, String methodName, Object jsonObject);

        public Object getError(String errPosition);

        public Object getProperty(Object jsObject, String propertyName);

        public void setProperty(Object jsObject, String propertyName, Object propertyValue);

        public void setProperty(Object jsObject, String propertyName, int propertyValue);

        public void setDeleting(boolean setDelete);

        public Object getServiceObject();

        public Object constructUserObject(Object args);

        public void setInternalRequestObject(InternalRequest internalRequest);

        public void runTimers();

        public Object reflectMethodNames(Object jsObject);
    }

    /**
     * An inner class, so each request uses the owning Script's sf. Scripts receive it through
     * setInternalRequestObject and call send to make a request served inside this process without
     * going over the network.
     */
    public class InternalRequest {
        private final StringBuilder sb = new StringBuilder();
        private final StringBuilderReader sr = new StringBuilderReader();

        public void send(String requestMethod, String target, String stringEncodedParameters, Object jsHttpObject) {
            // Only the first character is checked: "GET" takes the 'G' branch and any method
            // starting with 'P' takes the other. An empty method string throws here.
            char requestMethodChar = requestMethod.charAt(0);
            switch (requestMethodChar) {
                case 'G':
                    sb.setLength(0); sb.append(target);
                    sr.reOpen(sb);
                    break;
                case 'P':
                    if (stringEncodedParameters == null || stringEncodedParameters.length() == 0) {
                        sb.setLength(0); sb.append(target);
                        sr.reOpen(sb);
                    } else {
                        // Example: method "POST", target "/svc", parameters "a=1" gives the
                        // request text "/svc?a=1".
                        sb.setLength(0); sb.append(target).append('?').append(stringEncodedParameters);
                        sr.reOpen(sb);
                    }
                    break;
                default:
                    // An unknown method leaves jsHttpObject unchanged.
                    System.out.println("InternalRequest: unknwon request method " + requestMethod);
                    return;
            }

            // The same reader is passed as both arguments.
            WebService.Message result = WebService.GarverenWebHandler.processGarverenRequest(requestMethodChar, sr, sr);

            // sb holds the request text read through sr and is then reused as the response buffer.
            // processGarverenRequest must therefore have finished reading sr by this point.
            sb.setLength(0);
            // The response body is written into sb; the returned status code is then copied onto
            // the script's object.
            int status = result.serveResponse(null, null, null, null, sb, 0L);

            if (status != 200) {
                // The status property is set only when it differs from 200, whereas responseText
                // is always set.
                sf.setProperty(jsHttpObject, "status", status);
            }

            sf.setProperty(jsHttpObject, "responseText", sb.toString());
        }
    }

    //
    // Only InternalRequest is visible to scripts
    //
    private static ClassShutter classShutter = new ClassShutter() {
        public boolean visibleToScripts(String fullClassName) {
            // Exact match on the binary name, including the $ for the inner class; every other
            // class, java.lang ones included, is hidden from scripts.
            if (fullClassName.equals("COM.garveren.WEBSERVICE.Script$InternalRequest")) return true;
            return false;
        }
    };

    public static class ScriptException extends Exception {
        /**
         * Only the wrapped exception's message is carried over.
         */
        public ScriptException(Exception ex) { this(ex.getMessage()); }

        public ScriptException(String message) { super(message); }
    }
}
