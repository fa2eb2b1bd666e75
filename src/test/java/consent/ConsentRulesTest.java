package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.AppStart;

/** Guard rules of the consent that the job test's order of steps does not reach. */
@RunWith(RobolectricTestRunner.class)
public class ConsentRulesTest {

    /**
     * The URL handler that holds connections back until consent learns of the consent even when no
     * connection was held back before it.
     */
    @Test
    public void urlConnectionsOpenAfterConsentWithNoneHeldBackBefore() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            AppStart.taskHome();
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/ping").openConnection();
            assertNotNull("connection after consent", connection);
            assertEquals(204, connection.getResponseCode());
        } finally {
            server.stop(0);
        }
    }
}
