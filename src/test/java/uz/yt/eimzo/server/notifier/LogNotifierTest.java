/*
 * Captures messages from the LogNotifier logger through a java.util.logging handler added before
 * the server starts. It then signs in and checks, as an auth event, the logged message that
 * mentions the returned serial. Setup uses directConfig, whose notifier.connect.type is log.
 */
package uz.yt.eimzo.server.notifier;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.yt.eimzo.server.TestServer;
import uz.yt.eimzo.server.service.notifier.log.LogNotifier;

public class LogNotifierTest {

    static File keys;
    /**
     * Copy-on-write, so server threads can add messages while the test streams over the list.
     */
    static final List<String> lines = new CopyOnWriteArrayList<>();
    // held so the logger, and the handler on it, outlive garbage collection
    static final Logger log = Logger.getLogger(LogNotifier.class.getName());

    @BeforeClass
    public static void start() throws Exception {
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        keys = TestServer.startPki();
        TestServer.start(TestServer.directConfig(keys));
    }

    @Test
    public void logsTheAuthEvent() throws Exception {
        NotifierTests.pingAnswersServerTime();
        String serial = NotifierTests.signIn(keys);
        // orElseThrow fails the test with NoSuchElementException when no message contains the
        // serial.
        NotifierTests.assertAuthEvent(lines.stream().filter(l -> l.contains(serial)).findFirst().orElseThrow(), serial);
    }
}
