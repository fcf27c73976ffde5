/*
 * Starts the web service once for the whole class on a free loopback port, with a temporary www
 * directory that serves a network file and a script, then drives it over plain HTTP. Each test
 * creates its own objects by POSTing to a /rest/... command and chains the returned resource paths
 * into further commands. Parameters go as unnamed "=value" pairs, in positional order, either in a
 * form body or in a query string. The helpers call, post and get wrap HttpURLConnection, and post
 * and get fail the test unless the status is 200. The directory, the service and the base URL are
 * static and shared by every test.
 */
package COM.garveren.WEBSERVICE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web service behind the licence check (the test engine BehindLicenceNativeHAPI), started on a
 * free port and called over HTTP on 127.0.0.1 only, as a client does the jobs of its commands.
 * Network: A (prior 0.3 0.7) -> B, with the symmetric table 0.8 0.2 / 0.2 0.8.
 */
public class WebServiceTest
{
    /**
     * Two-node network in the text format, served as ab.net; P(B=yes) = 0.3*0.8 + 0.7*0.2 = 0.38,
     * the value loadsANetFileServedToIt checks.
     */
    private static final String NET =
        "net { }\n"
        + "node A { states = (\"yes\" \"no\"); }\n"
        + "node B { states = (\"yes\" \"no\"); }\n"
        + "potential (A) { data = (0.3 0.7); }\n"
        + "potential (B | A) { data = ((0.8 0.2) (0.2 0.8)); }\n";

    /**
     * Client-API script run inside the service by newScript: the constructor builds a one-node
     * domain whose state 0 has probability prior, and belief compiles, propagates and returns a
     * belief, so with prior 0.25 belief(0) gives 0.25.
     */
    private static final String SCRIPT =
        "function Chain(prior) {\n"
        + "  this.hapi = new HAPI();\n"
        + "  this.d = this.hapi.post('/rest/newDomain');\n"
        + "  this.a = this.hapi.post(this.d + '/getNewNode', 'chance', 'discrete', 'label');\n"
        + "  this.hapi.post(this.a + '/setNumberOfStates', 2);\n"
        + "  this.hapi.post(this.hapi.get(this.a + '/getTable') + '/setData', 0, prior + ' ' + (1 - prior));\n"
        + "}\n"
        + "Chain.prototype.belief = function (state) {\n"
        + "  this.hapi.post(this.d + '/compile');\n"
        + "  this.hapi.post(this.d + '/propagate', 'sum', 'normal');\n"
        + "  return Number(this.hapi.get(this.a + '/getBelief', state));\n"
        + "};\n";

    private static File www;
    private static WebService service;
    private static String base;

    @BeforeClass
    public static void start() throws Exception
    {
        www = Files.createTempDirectory("webservice").toFile();
        Files.write(new File(www, "ab.net").toPath(), NET.getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(www, "chain.js").toPath(), SCRIPT.getBytes(StandardCharsets.US_ASCII));
        // Binding port 0 makes the system pick an unused port; the socket closes at the end of the
        // try so the service can bind that port.
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Properties props = WebService.getDefaultConfig();
        props.setProperty("port", "" + port);
        props.setProperty("hosts", "localhost,127.0.0.1");
        props.setProperty("rpc", "true");
        props.setProperty("wwwdir", www.getPath());
        service = new WebService(props);
        // the service listens on every interface; move it to the loopback interface
        java.lang.reflect.Field f = WebService.class.getDeclaredField("server");
        f.setAccessible(true);
        Server server = (Server) f.get(service);
        server.stop();
        ((ServerConnector) server.getConnectors()[0]).setHost("127.0.0.1");
        server.start();
        base = "http://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // service stays null if the constructor threw.
        if (service != null) service.kill();
        // The directory holds only the two flat files, and File.delete refuses a non-empty
        // directory, so the files go first.
        for (File f : www.listFiles()) f.delete();
        www.delete();
    }

    /** status, then body */
    private static String[] call(String method, String path, String contentType, String body) throws Exception
    {
        // Returns the status as text in element 0 and the body in element 1; a body, and with it a
        // Content-Type, is sent only when body is not null.
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            if (contentType != null) c.setRequestProperty("Content-Type", contentType);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Statuses of 400 and above carry their body on the error stream, which can be null when
        // there is no body, hence the check on the next line.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) in.transferTo(b);
        }
        return new String[] { "" + status, b.toString("UTF-8") };
    }

    private static String post(String path, String body) throws Exception
    {
        // A null body is sent as an empty form body, so a POST always has a body.
        String[] r = call("POST", path, "application/x-www-form-urlencoded", body == null ? "" : body);
        // The message carries the path and the service's reply, so a failure shows the service's
        // own error text.
        assertEquals(path + ": " + r[1], "200", r[0]);
        return r[1];
    }

    private static String get(String path) throws Exception
    {
        String[] r = call("GET", path, null, null);
        assertEquals(path + ": " + r[1], "200", r[0]);
        return r[1];
    }

    private static String newNode(String domain, String name) throws Exception
    {
        // The three positional parameters are category, kind and subtype; the node then gets two
        // states, labelled yes at index 0 and no at index 1.
        String n = post(domain + "/getNewNode", "=chance&=discrete&=label");
        post(n + "/setName", "=" + name);
        post(n + "/setNumberOfStates", "=2");
        post(n + "/setStateLabel", "=0&=yes");
        post(n + "/setStateLabel", "=1&=no");
        return n;
    }

    @Test
    public void buildCompileEnterEvidencePropagateAndReadBeliefs() throws Exception
    {
        String d = post("/rest/newDomain", null);
        String a = newNode(d, "A");
        String b = newNode(d, "B");
        post(b + "/addParent", "=" + a);
        assertEquals(b, get(d + "/getNodeByName?=B"));
        assertEquals("no", get(b + "/getStateLabel?=1"));
        // getTable returns a table path, and setData takes a start index and space-separated
        // values.
        post(get(a + "/getTable") + "/setData", "=0&=0.3 0.7");
        // A's state is the outer index and B's the inner one: A=yes gives 0.8 0.2 and A=no gives
        // 0.2 0.8.
        post(get(b + "/getTable") + "/setData", "=0&=0.8 0.2 0.2 0.8");

        post(d + "/compile", null);
        post(d + "/propagate", "=sum&=normal");
        assertEquals("true", get(d + "/isCompiled"));
        assertEquals(0.38, Double.parseDouble(get(b + "/getBelief?=0")), 1e-9);

        // Gives state 1 (no) of B likelihood 0, which leaves B=yes; then P(A=yes) = 0.3*0.8/0.38 =
        // 0.24/0.38, about 0.632.
        post(b + "/enterFinding", "=1&=0");
        post(d + "/propagate", "=sum&=normal");
        assertEquals(0.24 / 0.38, Double.parseDouble(get(a + "/getBelief?=0")), 1e-9);
        assertEquals(1.0, Double.parseDouble(get(b + "/getBelief?=0")), 1e-9);
    }

    @Test
    public void continuousNodesGiveTheirMeanAndVariance() throws Exception
    {
        // A -> X, X | A ~ N(0, 1) | N(2, 1): mean .7 * 2, variance 1 + .3 * .7 * 2^2
        String d = post("/rest/newDomain", null);
        String a = newNode(d, "A");
        post(get(a + "/getTable") + "/setData", "=0&=0.3 0.7");
        String x = post(d + "/getNewNode", "=chance&=continuous&=other");
        assertEquals("continuous", get(x + "/getKind"));
        post(x + "/addParent", "=" + a);
        // Mean 2 for parent configuration 1 (A=no); A=yes keeps mean 0, so mean = 0.7*2 = 1.4 and
        // variance = 1 + 0.21*4 = 1.84.
        post(x + "/setAlpha", "=2&=1");
        post(d + "/compile", null);
        post(d + "/propagate", "=sum&=normal");
        assertEquals(1.4, Double.parseDouble(get(x + "/getMean")), 1e-9);
        assertEquals(1.84, Double.parseDouble(get(x + "/getVariance")), 1e-9);
    }

    @Test
    public void domainsAndClassCollectionsWhoseTablesWereFetchedAreDeleted() throws Exception
    {
        // Fetching the table gives the domain a table resource, which the delete has to take away
        // along with the domain.
        String d = post("/rest/newDomain", null);
        get(newNode(d, "A") + "/getTable");
        post(d + "/delete", null);
        assertEquals("404", call("GET", d + "/isCompiled", null, null)[0]);

        String cc = post("/rest/newClassCollection", null);
        // The parameter is the name of the new class.
        String c = post(cc + "/getNewClass", "=C");
        get(newNode(c, "A") + "/getTable");
        post(cc + "/delete", null);
        assertEquals("404", call("GET", c + "/getName", null, null)[0]);
    }

    @Test
    public void findRowSearchesTheColumnFromTheStartRow() throws Exception
    {
        String ds = post("/rest/newDataSet", null);
        post(ds + "/newColumn", "=P");
        post(ds + "/newColumn", "=Q");
        String[][] rows = { { "a", "x" }, { "b", "y" }, { "c", "b" } };
        for (int i = 0; i < rows.length; i++) {
            post(ds + "/newRow", null);
            for (int j = 0; j < 2; j++) post(ds + "/setDataItem", "=" + i + "&=" + j + "&=" + rows[i][j]);
        }
        // Column 1 (Q), start row 0, value b: row 1 has b only in column P, so the first match in
        // Q is row 2.
        assertEquals("2", get(ds + "/findRow?=0&=1&=b"));
    }

    @Test
    public void loadsANetFileServedToIt() throws Exception
    {
        String d = post("/rest/newDomain", null);
        // The URL points at the service's own www directory; the reply lists the new node paths
        // separated by spaces, one for each of A and B.
        String nodes = post(d + "/parseNodes", "=" + base + "/ab.net");
        assertEquals(2, nodes.split(" ").length);
        String b = get(d + "/getNodeByName?=B");
        post(d + "/compile", null);
        post(d + "/propagate", "=sum&=normal");
        assertEquals(0.38, Double.parseDouble(get(b + "/getBelief?=0")), 1e-9);
    }

    @Test
    public void runsAJsonBatchAndAsksForItsContentType() throws Exception
    {
        String d = post("/rest/newDomain", null);
        String n = post(d + "/getNewNode", "=chance&=discrete&=label");
        // The batch is a JSON array of requests sent as one form value; each result holds the
        // status, plus the body when there is one.
        String batch = "=[{\"method\":\"POST\",\"url\":\"" + n + "/setName\",\"body\":\"=Rain\"},"
            + "{\"method\":\"GET\",\"url\":\"" + n + "/getName\"}]";
        // A media type in mixed case with a charset is accepted, while text/plain at the next call
        // gets 415.
        String[] r = call("POST", "/rest/runBatchJSON", "Application/JSON; charset=UTF-8", batch);
        assertEquals(r[1], "200", r[0]);
        assertEquals("[{\"status\":200},{\"status\":200,\"body\":\"Rain\"}]", r[1]);

        r = call("POST", "/rest/runBatchJSON", "text/plain", batch);
        assertEquals("415", r[0]);
    }

    @Test
    public void runsAScriptOfTheClientApiInTheService() throws Exception
    {
        // The parameters are the script URL, the page URL, the constructor name and its JSON
        // argument array.
        String s = post("/rest/newScript",
            "=" + base + "/chain.js&=" + base + "/index.html&=Chain&=" + "[0.25]");
        assertTrue(s, s.startsWith("/rest/script/"));
        // Invokes belief with the JSON arguments [0]; the result is the prior 0.25.
        assertEquals(0.25, Double.parseDouble(post(s + "/invoke", "=belief&=[0]")), 1e-9);

        String[] r = call("POST", s + "/invoke", null, "=nothing&=[]");
        assertEquals("400", r[0]);
        assertTrue(r[1], r[1].contains("\"error\""));
    }

    @Test
    public void wrongCommandsGetTheServicesOwnErrors() throws Exception
    {
        String d = post("/rest/newDomain", null);
        String[] r = call("GET", d + "/noSuchCommand", null, null);
        assertEquals("404", r[0]);
        assertEquals("no object - URL not valid", r[1]);

        // sideways is not a node kind, so the service refuses the parameters.
        r = call("POST", d + "/getNewNode", null, "=chance&=sideways&=label");
        assertEquals("400", r[0]);
        assertEquals("wrong number of parameters or invalid parameters", r[1]);
    }

    @Test
    public void tableDataIsReadBackAsWritten() throws Exception
    {
        String d = post("/rest/newDomain", null);
        String t = get(newNode(d, "A") + "/getTable");
        post(t + "/setData", "=0&=0.3 0.7");
        // Start index 0 and count 2 read back both entries, separated by a space.
        assertEquals("0.3 0.7", get(t + "/getData?=0&=2"));
    }

    @Test
    public void aLabelBeyondTheBasicPlaneIsReadBackAsOneUtf8Character() throws Exception
    {
        String a = newNode(post("/rest/newDomain", null), "A");
        // The JSON escape is one code point written as a surrogate pair.
        String[] r = call("POST", "/rest/runBatchJSON", "application/json", "=[{\"method\":\"POST\",\"url\":\"" + a
            + "/setLabel\",\"body\":\"=rain \\uD83C\\uDF27\"},{\"method\":\"GET\",\"url\":\"" + a + "/getLabel\"}]");
        // The code point comes back as four percent-encoded UTF-8 bytes, not as two encoded
        // surrogates, and the space comes back as %20.
        assertEquals("[{\"status\":200},{\"status\":200,\"body\":\"rain%20%F0%9F%8C%A7\"}]", r[1]);
    }

    @Test
    public void aStateIndexBeyondTheIntRangeIsRefused() throws Exception
    {
        String a = newNode(post("/rest/newDomain", null), "A");
        // 4294967297 is 2^32 + 1; cut down to an int it would be 1, a valid state, so the service
        // must refuse it with 400 instead.
        assertEquals("400", call("GET", a + "/getStateLabel?=4294967297", null, null)[0]);
    }

    @Test
    public void aStateValueBeyondTheLongRangeIsReadBack() throws Exception
    {
        String x = post(post("/rest/newDomain", null) + "/getNewNode", "=chance&=discrete&=number");
        post(x + "/setNumberOfStates", "=2");
        // 1e20 is above Long.MAX_VALUE (about 9.22e18), and delta 0 demands that exactly that
        // double is read back.
        post(x + "/setStateValue", "=1&=1e20");
        assertEquals(1e20, Double.parseDouble(get(x + "/getStateValue?=1")), 0);
    }

    @Test
    public void aLongStringParameterIsFollowedByTheNextOne() throws Exception
    {
        String a = newNode(post("/rest/newDomain", null), "A");
        String key = "k".repeat(10000);
        // on a new connection: the service's request reader is new, as on a client's first request
        HttpResponse<String> set = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(
            HttpRequest.newBuilder(new URI(base + a + "/setAttribute"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("=" + key + "&=v")).build(),
            HttpResponse.BodyHandlers.ofString());
        // setAttribute takes the key, then the value.
        assertEquals(set.body(), 200, set.statusCode());
        // Reading v back under the whole key shows the 10000-character parameter did not swallow
        // the value that followed it.
        String[] r = call("POST", "/rest/runBatchJSON", "application/json",
            "=[{\"method\":\"GET\",\"url\":\"" + a + "/getAttribute?=" + key + "\"}]");
        assertEquals("[{\"status\":200,\"body\":\"v\"}]", r[1]);
    }
}
