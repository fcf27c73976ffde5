package COM.garveren.WEBSERVICE;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ParseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;

final class WebService {

    public static final class WebError extends Exception {

        public WebError(String msg) {
            super(msg);
        }
    }

    public static final class ThrowableWrappedMessage extends Throwable {

        public final Message message;

        public ThrowableWrappedMessage(Message m) {
            message = m;
        }
    }

    protected static class IntrospectionFailedException extends Exception {

        public IntrospectionFailedException(String s) {
            super(s);
        }
    }

    protected static class InternalImplementationException extends Exception {

        public InternalImplementationException(String s) {
            super(s);
        }
    }
    private static final boolean introspectionWasSuccessful;
    private Server server = null;
    protected static Properties config;
    private static HashSet<String> allowedHosts = null;
    protected static StatCollector statCollector;
    private static ObjectManager objMan;
    protected static boolean verbose = false;
    protected static boolean enableRPC = false;
    private static int debugResponseDelayMs = 0;

    public WebService(Properties argProps) throws Exception {

        // make sure introspection was successful, i.e. the function hooks were initialized
        if (!introspectionWasSuccessful) {
            throw new IntrospectionFailedException("GARVEREN API introspection failed - could not initialize some/all function hooks!\nPLEASE CHECK classpath to HAPI jar-file and that you are not using an old HAPI jar-file.");
        }

        // make sure we are using the correct HAPI jar-file and not an older version which is missing some new functions/features
        if (!latestAPIFeaturesAvailable()) {
            throw new Exception("Some GARVEREN Java API features appear to be missing - please use at least HAPI version 8.1.");
        }

        config = argProps;
        allowedHosts = prepareAllowedHosts((String) config.get("hosts"));

        ArrayList<String> disabledMethods = new ArrayList<String>();
        for (Object key : config.keySet()) {
            String skey = "" + key;
            if (skey.startsWith("disable-")) {
                if (config.get(key).equals("1")) {
                    disabledMethods.add(skey.substring(8));
                }
            }
        }

        statCollector = new StatCollector(Integer.parseInt(config.getProperty("seconds-between-status-reports")));
        statCollector.start();

        objMan = new ObjectManager(Integer.parseInt(config.getProperty("seconds-timeout-to-reclaim")),
                disabledMethods);

        verbose = Boolean.parseBoolean(config.getProperty("verbose"));
        if (verbose) {
            System.out.println("Verbose logging enabled! (this may have severe performance impact)");
        }

        if (verbose && enableDatasetSecretFunctions) {
            System.out.println("Extended DataSet functionality found in HAPI jar-file!");
        }

        enableRPC = Boolean.parseBoolean(config.getProperty("rpc"));
        Script.maxExecutionTimeMillis = Integer.parseInt(config.getProperty("rpc-seconds-max-execution")) * 1000;

        if (verbose) {
            if (enableRPC) {
                System.out.println("RPC support enabled.");
                System.out.println("Max RPC function execution time before interrupting " + config.getProperty("rpc-seconds-max-execution") + " seconds.");
            } else {
                System.out.println("RPC support disabled (enable using option 'rpc=true').");
            }
        }

        debugResponseDelayMs = Integer.parseInt(config.getProperty("debug-response-delay-ms"));
        if (debugResponseDelayMs <= 0) {
            debugResponseDelayMs = 0; // don't allow negative
        } else {
            System.out.println("Debug response delay is set to " + debugResponseDelayMs + " ms.!");
        }

        // display number of cores we have available
        System.out.println("Number of cores available " + availableCores);

        int port = Integer.parseInt(config.getProperty("port"));
        System.out.println("Starting JeTTY HTTP server on port " + port);
        server = new Server(port);

        HandlerList handlers = new HandlerList();

        handlers.addHandler(new GarverenWebHandler());

        // serve the built-in webpages found on the classpath, if any
        try {
            String internWWW = ClassLoader.getSystemResource("websrc").toExternalForm();

            ResourceHandler internHandler = new ResourceHandler();
            internHandler.setDirectoriesListed(true);
            internHandler.setWelcomeFiles(new String[]{"index.html"});
            internHandler.setResourceBase(internWWW);
 
            handlers.addHandler(internHandler);
        }catch(Exception e) {}

        // only enable the user specified web-folder option if we have a custom directory specified and it exists
        String wwwdir = config.getProperty("wwwdir");
        if (!wwwdir.equals("")) {
            System.out.println("Custom wwwdir specified (" + wwwdir + ")");
            if (new File(wwwdir).isDirectory()) {
                // handle files in www folder
                ResourceHandler resourceHandler = new ResourceHandler();
                resourceHandler.setDirectoriesListed(true);
                resourceHandler.setWelcomeFiles(new String[]{"index.html"});
                resourceHandler.setResourceBase(wwwdir);
                handlers.addHandler(resourceHandler);
            }
        }

        DefaultHandler defaultHandler = new DefaultHandler();
        handlers.addHandler(defaultHandler);

        server.setHandler(handlers);
        server.start();
    }

    public void kill() throws Exception {
        server.stop();
    }

    public static Properties getDefaultConfig() {
        Properties props = new Properties();
        props.setProperty("port", "8080");
        props.setProperty("wwwdir", "");
        props.setProperty("seconds-timeout-to-reclaim", "240");
        props.setProperty("seconds-between-status-reports", "3600");
        props.setProperty("debug-response-delay-ms", "0");
        props.setProperty("rpc", "false");
        props.setProperty("rpc-seconds-max-execution", "30");
        return props;
    }

    public static void appendProperties(Properties props, File configFile) throws Exception {
        FileInputStream in = new FileInputStream(configFile);
        props.load(in);
        in.close();
    }

    public static void validateConfigKeyNames(Properties conf) throws Exception {
        Properties tmp = WebService.getDefaultConfig();
        for (Object key : tmp.keySet()) {
            if (conf.get(key) == null) {
                throw new Exception("Missing an option: " + key);
            }
        }
    }

    protected static boolean isHostAllowed(String host) {
        // no host list configured means every host is allowed
        if (allowedHosts == null) {
            return true;
        }
        return allowedHosts.contains(host);
    }

    protected static final class GarverenWebHandler extends AbstractHandler {

        @Override
        public final void handle(String target,
                Request baseRequest,
                HttpServletRequest request,
                HttpServletResponse response)
                throws IOException, ServletException {
            try {
                long beginTime = System.currentTimeMillis();

                // dissallow caching
                response.setHeader("Pragma", "no-cache");
                response.setHeader("Cache-Control", "no-cache");
                response.setIntHeader("Expires", 0);

                if (verbose) {
                    String myTarget = baseRequest.getQueryString();

                    if (myTarget != null && myTarget.length() > 0) {
                        myTarget = target + "?" + myTarget;
                    } else {
                        myTarget = target;
                    }

                    if (myTarget.length() > 200) {
                        System.out.println(dateFormatter.format(new Date(beginTime)) + "        << " + baseRequest.getMethod() + " " + (myTarget.substring(0, 200) + "[...]").replaceAll("\n", "\\\\n"));
                    } else {
                        System.out.println(dateFormatter.format(new Date(beginTime)) + "        << " + baseRequest.getMethod() + " " + myTarget.replaceAll("\n", "\\\\n"));
                    }
                }

                Message message;

                final String httpMethod = baseRequest.getMethod();
                switch (httpMethod.charAt(0)) {
                    case 'G': {
                        // handle CORS
                        processCORSHeaders(request, response);

                        String queryString = baseRequest.getQueryString();
                        if (queryString == null) {
                            message = processGarverenRequest('G', new StringReader(target), null, request);
                        } else {
                            message = processGarverenRequest('G', new StringReader(target), new StringReader(queryString), request);
                        }
                        break;
                    }
                    case 'O': {
                        // handle CORS only
                        processCORSHeaders(request, response);
                        message = Message.EmptySuccess;
                        break;
                    }
                    case 'P': {
                        if (httpMethod.charAt(1) == 'O') {
                            // handle CORS
                            processCORSHeaders(request, response);
                            message = processGarverenRequest('P', new StringReader(target), new OnDemandRequestReader(baseRequest), request);
                            break;
                        }
                    }
                    default:
                        throw new WebError("HTTP request method '" + httpMethod + "' not supported!");
                }

                if (message == null) {
                    return;
                }

                // brief delay if debugging latency
                if (debugResponseDelayMs != 0) {
                    System.out.println("Sleeping " + debugResponseDelayMs + " ms. before serving response...");
                    Thread.sleep(debugResponseDelayMs);
                }

                if (verbose) {
                    long endTime = System.currentTimeMillis();
                    long duration = endTime - beginTime;
                    StringBuilder result = new StringBuilder();
                    message.serveResponse(baseRequest, request, response, result, null, duration);
                    String durationString = ("" + duration + "ms       ").substring(0, 7);

                    if (result.length() > 200) {
                        System.out.println(dateFormatter.format(new Date(endTime)) + " " + durationString + ">> " + (result.substring(0, 200) + "[...]").replaceAll("\n", "\\\\n"));
                    } else {
                        System.out.println(dateFormatter.format(new Date(endTime)) + " " + durationString + ">> " + result.toString().replaceAll("\n", "\\\\n"));
                    }
                } else {
                    message.serveResponse(baseRequest, request, response, null, null, System.currentTimeMillis() - beginTime);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public static final Message processGarverenRequest(char requestMethod, Reader target,
                Reader parameters) {

            return processGarverenRequest(requestMethod, target, parameters, null);
        }

        public static final Message processGarverenRequest(char requestMethod, Reader target,
                Reader parameters, HttpServletRequest request) {

            try {
                ObjectManager.ObjectInfo info = new ObjectManager.ObjectInfo();

                objMan.parseObjectInfo(target, requestMethod, info);

                if (info.garverenClass == null) {
                    return null;
                }

                // object not found
                Method m = info.method;
                if (m == null) {
                    return Message.NoObject;
                }

                Object functionResult;
                ObjectManager.Proxy proxy = info.proxy;

                try {
                    final int[] methodParameterTypes = info.methodParameterTypes;
                    final int typesLen = methodParameterTypes.length;

                    // hold the proxy lock while the method runs
                    if (proxy != null) {
                        proxy.lock();
                    }

                    // invoke with as many parameters as the method takes
                    switch (typesLen) {
                        case 1:
                            functionResult = m.invoke(null, TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes));
                            break;
                        case 2:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1));
                            break;
                        case 3:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2));
                            break;
                        case 4:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 3));
                            break;
                        case 5:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 3),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 4));
                            break;
                        case 6:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 3),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 4),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 5));
                            break;
                        case 7:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 3),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 4),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 5),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 6));
                            break;
                        case 8:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 3),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 4),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 5),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 6),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 7));
                            break;
                        default:
                            return Message.ParameterProblem;
                    }
                } finally {
                    if (proxy != null) {
                        proxy.unlock();
                    }
                }

                switch (info.methodReturnType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        return Message.getMessage(objMan.getProxyFromObject(functionResult, proxy));
                    case 33:
                        return Message.EmptySuccess;
                    case 36: // Message
                        if (functionResult == null) {
                            return Message.EmptySuccess;
                        }
                        return (Message) functionResult;
                }

                if (functionResult == null) {
                    return Message.EmptySuccess;
                }

                return Message.getMessage(TypeMarshaller.marshalToWeb(objMan, info.methodReturnType, functionResult, proxy, null));
            } catch (Exception ex) {
                if (ex instanceof IllegalArgumentException) {
                    return Message.ParameterProblem;
                }
                if (ex instanceof InvocationTargetException) {
                    final Throwable inner = ((InvocationTargetException) ex).getCause();

                    if (inner instanceof ExceptionGarveren) {
                        return Message.getMessage((ExceptionGarveren) inner);
                    } else if(inner instanceof Script.ScriptException) {
                    	System.out.println("SCRIPTEXCEPTION");
                    	return Message.getMessage((Script.ScriptException) inner);
                    } else if (inner instanceof WebError) {
                        return Message.getMessage((WebError) inner);
                    } else if (inner instanceof ThrowableWrappedMessage) {
                        return ((ThrowableWrappedMessage) inner).message;
                    } else if (inner instanceof InternalImplementationException) {
                        return Message.getInternalError(inner);
                    } else {
                        inner.printStackTrace();
                        return Message.getInternalError(inner);
                    }
                }

                ex.printStackTrace();
                return Message.getInternalError(ex);
            }
        }
    }

    /**
     * The currently available cores on system.
     */
    public static final int availableCores;
    private static final SimpleDateFormat dateFormatter;

    private static boolean enableDatasetSecretFunctions;

    private static final void requireSecretDataSet() throws WebError {
        if (!enableDatasetSecretFunctions) {
            throw new WebError("dataset extended functionality not found in GARVEREN jar-file");
        }
    }

    private static final void processCORSHeaders(HttpServletRequest request, HttpServletResponse response) {
        String strOrigin = request.getHeader("Origin");
        if (strOrigin == null) {
            return;
        }

        try {
            URL origin = new URL(strOrigin);

            if (isHttp(origin.getProtocol()) && isHostAllowed(origin.getHost())) {
                response.setHeader("Access-Control-Allow-Origin", strOrigin);
                response.setHeader("Access-Control-Allow-Methods", "GET, POST");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final boolean isHttp(String s) {
        int c;
        return (s != null)
                && (((c = s.length()) == 5) ? ((c = s.charAt(4)) == 's' || c == 'S') : (c == 4))
                && ((c = s.charAt(0)) == 'h' || c == 'H')
                && ((c = s.charAt(1)) == 't' || c == 'T')
                && ((c = s.charAt(2)) == 't' || c == 'T')
                && ((c = s.charAt(3)) == 'p' || c == 'P');
    }

    public static class GarverenParseListener implements ParseListener {

        private int position = 0;
        private String msg = "";
        private File file = null;
        private String str = null;

        public GarverenParseListener(File argFile) {
            file = argFile;
        }

        public GarverenParseListener(String argStr) {
            str = argStr;
        }

        public void parseError(int argPosition, String argMsg) {
            position = argPosition;
            msg = argMsg;
        }

        public String getErrorDescription() {
            String result = msg + ((file == null) ? " at position " : " at line ") + position;
            if (file != null) {
                FileReader fr = null;
                BufferedReader br = null;

                try {
                    fr = new FileReader(file);
                    br = new BufferedReader(fr);

                    for (int numSkipped = 1; numSkipped < position; ++numSkipped) {
                        br.readLine();
                    }

                    String errorLine = br.readLine();
                    if (errorLine.length() > 100) {
                        errorLine = errorLine.substring(0, 100) + "[...]";
                    }

                    result += "\n" + errorLine;
                } catch (Exception e) {
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                        if (fr != null) {
                            fr.close();
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (str != null) {
                result += "\n" + str;
            }

            return result;
        }
    }
}
