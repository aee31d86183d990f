/*
 * Tests ExchangeRate against a local HTTP server that serves a fixed JSON body read from a stub
 * file, at a URL passed in the exchangeRatesUrl system property. Before each test the server
 * starts and System.out and System.err are redirected into in-memory buffers. After each test both
 * streams are restored and the server stops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExchangeRateTest {
    private HttpServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /**
     * The original streams are kept so they can be restored after each test; otherwise later
     * output in the JVM would land in these buffers.
     */
    private final PrintStream stdout = System.out;
    private final PrintStream stderr = System.err;

    @Before
    public void startStandIn() throws Exception {
        byte[] body = Files.readAllBytes(Paths.get("stubs/v4/latest/USD"));
        // Port 0 asks the OS for a free port, which is read back when building the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v4/latest/USD", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("exchangeRatesUrl",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/v4/latest/USD");
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void stopStandIn() {
        System.setOut(stdout);
        System.setErr(stderr);
        server.stop(0);
    }

    @Test
    public void printsTheRateOfTheAskedCode() throws Exception {
        ExchangeRate.main(new String[] {"-c", "EUR"});
        assertEquals("USD to EUR : 0.92", out.toString().trim());
    }

    @Test
    public void withoutCodePrintsTheUsageError() throws Exception {
        ExchangeRate.main(new String[] {});
        assertEquals("", out.toString());
        assertTrue(err.toString().contains("Missing required option"));
    }

    @Test
    public void lastEntryRunsToTheEndOfTheRates() {
        // INR has no comma after it, so its value must be read up to the end of the string.
        assertEquals("84.6", ExchangeRate.getCountryRate("\"EUR\":0.92,\"INR\":84.6", "INR"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void partOfACodeHasNoRate() {
        // "UR" occurs only inside "EUR", so the lookup must reject it rather than return EUR's
        // rate.
        ExchangeRate.getCountryRate("\"EUR\":0.92,\"INR\":84.6", "UR");
    }
}
