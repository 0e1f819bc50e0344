/*
 * Exercises uploads with progress. One test sends a real file through
 * FileUploadManager.uploadImages to the stub server and checks both the stored bytes and the
 * progress sequence. The other test puts UploadInterceptor into a plain OkHttpClient and checks
 * the exact step sizes. setUp starts a server for each test and tearDown stops it, and
 * TemporaryFolder supplies the files. Progress arrives through callbacks, so the results are kept
 * in final arrays and lists, and the tests poll with idleUntil before asserting.
 */
package com.galbedex.base.model.net.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Uploading a file with progress (FileUploadManager through UploadInterceptor and
 * ProgressRequestBody) against the stub server, and the progress rule the interceptor keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SmStubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadReportsProgressAndStoresTheFile() throws Exception {
        // A varying byte pattern, so the byte-for-byte comparison with the stored upload would
        // catch lost or reordered chunks.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        File file = folder.newFile("picture.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        final List<Long> progress = new ArrayList<>();
        final String[] result = new String[1];
        final Throwable[] error = new Throwable[1];
        // The second path names a file that is never created; the test still expects no error and
        // a stored result for the existing file.
        FileUploadManager.uploadImages(Arrays.asList(file.getPath(), folder.getRoot() + "/missing.gif"),
                new FileUploadManager.SimpleProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        // Every progress call reports the file's own 5000 bytes as the total.
                        assertEquals(5000, contentLength);
                        progress.add(bytesRead);
                    }

                    @Override
                    public void onSuccess(String value) {
                        result[0] = value;
                    }

                    @Override
                    public void onError(Throwable e) {
                        error[0] = e;
                    }
                });
        StubServerTesting.idleUntil(() -> result[0] != null || error[0] != null);
        assertNull(error[0]);
        // Only the fixed prefix and the original name at the end are checked, because the middle
        // part of the stored name varies.
        assertTrue(result[0], result[0].startsWith("upload/artwork/cli_a_") && result[0].endsWith("_picture.gif"));
        // The stub server keeps the uploaded bytes under the returned name, so the stored file can
        // be compared with what was sent.
        assertArrayEquals(data, server.uploads().file(result[0]));
        // the multipart body is written in 2048-byte steps: the running sum rises every step and
        // ends at the whole body, which holds the 5000 bytes of the file
        StubServerTesting.idleUntil(() -> !progress.isEmpty() && progress.get(progress.size() - 1) > 5000);
        // Strictly rising values show that each report is a running total, not the size of one
        // step.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        // 5000 file bytes plus the multipart framing, written 2048 bytes at a time, need at least
        // three writes, since 2048 + 2048 = 4096 is less than 5000.
        assertTrue(progress.size() >= 3);
    }

    @Test
    public void interceptorListenerGetsStepsThatAddUpToTheBody() throws Exception {
        final List<Long> steps = new ArrayList<>();
        final long[] totals = new long[1];
        // This listener receives the size of each step, so the test checks that the steps add up
        // to the body length.
        InterceptorProgressListener collecting = new InterceptorProgressListener() {
            @Override
            public void onProgress(long responsed, long total, boolean done) {
                steps.add(responsed);
                totals[0] = total;
            }
        };
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                .addInterceptor(new UploadInterceptor(collecting)).build();
        byte[] body = new byte[4500];
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(server.getBaseUrl() + "and_clt_upload.html?doAction=androidUploadFile&fileName=a.bin")
                .post(new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                        .addFormDataPart("file", "a.bin", RequestBody.create(MediaType.parse("application/octet-stream"), body))
                        .build())
                .build();
        // The declared length of the multipart body must match what writeTo actually produces, so
        // the expected sum below is the real number of bytes the interceptor sees.
        long length = request.body().contentLength();
        Buffer check = new Buffer();
        request.body().writeTo(check);
        assertEquals(length, check.size());
        // The call runs synchronously, and try-with-resources closes the response.
        try (okhttp3.Response response = client.newCall(request).execute()) {
            assertTrue(response.isSuccessful());
        }
        StubServerTesting.idleUntil(() -> steps.stream().mapToLong(Long::longValue).sum() == length);
        // The body is 4500 data bytes plus multipart headers, which is over 4096 and under 6144,
        // so it goes out as two full 2048-byte steps and then the remainder, length - 4096.
        assertEquals(Arrays.asList(2048L, 2048L, length - 4096), steps);
        // The total passed to the listener is the whole body length, not only the file part.
        assertEquals(length, totals[0]);
    }
}
