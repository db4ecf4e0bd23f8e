/*
 * Fetches a stream's ICY metadata in the background. It opens the URL asking for interleaved
 * metadata and learns the metadata interval, either from the response headers or from header lines
 * read out of the body. It then skips that many audio bytes, reads the length byte and the
 * metadata block, and extracts StreamTitle. The result reaches the listener in onPostExecute on
 * the UI thread; cancelling or calling clearListener drops the listener, so nothing is delivered.
 * A failure or timeout yields empty or partial fields.
 */
package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask<String, Void, MetadataResult> {

    private boolean stopped = false;
    /**
     * This limit, in milliseconds, applies only to the byte-by-byte header read in the fallback
     * branch.
     */
    private long timeoutMillis;
    private MetadataListener2 listener;
    private long startTimeMillis;
    private long lastReadMillis;
    private String streamUrl;

    public IcyMetadataTask(MetadataListener2 listener, long millis) {
        this.listener = listener;
        this.timeoutMillis = millis;
    }

    private MetadataResult fetchMetadata(String... params) {
        InputStream inputStream = null;
        URLConnection con = null;
        // -1 means no interval was found, which ends the fetch at the check further down.
        int streamIcyInt = -1;
        // Byte counter, used first for the header timeout check and then as the position within
        // the audio-plus-metadata block.
        int i = 0;

        MetadataResult result = new MetadataResult();

        try {
            streamUrl = params[0];
            startTimeMillis = System.currentTimeMillis();
            URL url = new URL(streamUrl);
            con = url.openConnection();

            // Icy-MetaData: 1 asks the server to interleave metadata blocks with the audio.
            con.setRequestProperty("Icy-MetaData", "1");
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept", "*/*");
            con.connect();

            Map<String, List<String>> headerFields = con.getHeaderFields();

            inputStream = new BufferedInputStream(con.getInputStream());

            if (headerFields.containsKey("icy-name")) {
                result.streamName = headerFields.get("icy-name").get(0);
            }

            if (headerFields.containsKey("icy-metaint")) {
                try {
                    streamIcyInt = Integer.parseInt(headerFields.get("icy-metaint").get(0).trim());
                } catch (NumberFormatException ignore) {
                }
            } else {
                // No icy-metaint header was exposed, so the headers are expected inside the body.
                // Before they are read, the connection is checked against four combined lists, and
                // any match abandons the fetch.
                List<String> excludeContains = new ArrayList<String>(ExcludedHeaderList.headers.size()
                        + SkippedHeaderList.headers.size() + HeaderFilterList.headers.size()
                        + IgnoredHeaderList.headers.size());
                excludeContains.addAll(ExcludedHeaderList.headers);
                excludeContains.addAll(SkippedHeaderList.headers);
                excludeContains.addAll(HeaderFilterList.headers);
                excludeContains.addAll(IgnoredHeaderList.headers);

                if (HeaderMatcher.matchesAny(con, excludeContains)) {
                    stopped = true;
                    return result;
                }

                HeaderBuffer headerBuffer = new HeaderBuffer(4096);
                int b;
                long headerReadTime = System.currentTimeMillis();

                while ((b = inputStream.read()) != -1) {
                    headerBuffer.append((char)b);

                    // The blank line ends the headers, which leaves the stream at the first audio
                    // byte for the loop below.
                    if (headerBuffer.endsWith("\r\n\r\n")) {
                        break;
                    }

                    if (isCancelled()) {
                        return result;
                    }

                    // Give up when reading the headers takes too long
                    if (i++ > 32768) {
                        i = 0;
                        long elapsedTime = System.currentTimeMillis() - headerReadTime;

                        if (elapsedTime < 0 || elapsedTime >= timeoutMillis) {
                            stopped = true;
                            return result;
                        }
                    }
                }

                String icyInt = headerBuffer.toString();

                // Matches a whole header line, e.g. "\r\nicy-metaint: 16000\r\n" gives 16000. The
                // name is case-sensitive, and '.' stops at the end of the line.
                String icyIntPattern = "\\r\\n(icy-metaint):\\s*(.*)\\r\\n";

                Pattern pattern = Pattern.compile(icyIntPattern);
                Matcher matcher = pattern.matcher(icyInt);

                if (matcher.find()) {
                    try {
                        streamIcyInt = Integer.parseInt(matcher.group(2).trim());
                    } catch (NumberFormatException ignore) {
                    }
                }
            }

            if (streamIcyInt == -1) {
                stopped = true;
                return result;
            }

            lastReadMillis = System.currentTimeMillis();

            i = 0;
            int metaDataLength = 4080; // 4080 is the max length
            boolean inData = false;
            StringBuilder metaData = new StringBuilder(metaDataLength);
            int b;

            // Stream position should be either at the beginning or right after headers
            while ((b = inputStream.read()) != -1) {
                ++i;

                // The byte after the audio block gives the metadata length in 16-byte units
                if(i == streamIcyInt + 1) {
                    metaDataLength = b * 16;
                }

                // The bounds cover every byte of the metadata block; zero padding
                // bytes are dropped.
                inData = i > streamIcyInt + 1 && i <= streamIcyInt + 1 + metaDataLength;

                // Example with interval 16000 and length byte 2: bytes 16002 to 16033 are kept,
                // and the loop breaks after byte 16033. A length byte of 0 breaks right after byte
                // 16001 with no metadata.
                if (inData) {
                    if (b != 0) {
                        // Each byte becomes one char of equal value, so multi-byte text is not
                        // decoded.
                        metaData.append((char) b);
                    }
                }

                if(i > streamIcyInt + metaDataLength || isCancelled()) {
                    break;
                }
            }

            Map<String, String> metadata = parseMetadata(metaData.toString());

            // Only StreamTitle is kept; any other key is ignored.
            if (metadata.containsKey("StreamTitle")) {
                result.streamTitle = metadata.get("StreamTitle");
                result.streamTitle = result.streamTitle.trim();
            }
        }
        catch (MalformedURLException ignore) {
        } catch (IOException ignore) {
        } finally
        {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Malformed URLs and I/O errors are swallowed, so this may hold only the fields set before
        // the failure.
        return result;
    }

    /**
     * Splits on ';' and keeps parts of the form key='value' with a letters-only key. For example,
     * "StreamTitle='News';StreamUrl='';" yields StreamTitle=News and an empty StreamUrl. A value
     * containing ';' is cut apart, and its pieces then fail to match.
     */
    private static Map<String, String> parseMetadata(String metaString) {
        Map<String, String> metadata = new HashMap<String, String>();
        String[] metaParts = metaString.split(";");
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        Matcher m;

        for (int i = 0; i < metaParts.length; i++) {
            m = p.matcher(metaParts[i]);

            if (m.find()) {
                metadata.put(m.group(1), m.group(2));
            }
        }

        return metadata;
    }

    /**
     * Stops onPostExecute from delivering a result but does not cancel the fetch.
     */
    public void clearListener() {
        this.listener = null;
    }

    public String getStreamUrl() {
        return streamUrl != null ? streamUrl : "";
    }

    @Override
    protected MetadataResult doInBackground(final String... params) {
        return fetchMetadata(params);
    }

    /**
     * Runs on the UI thread in place of onPostExecute once the task is cancelled.
     */
    @Override
    protected void onCancelled() {
        listener = null;
        streamUrl = "";
        lastReadMillis = 0;
    }

    @Override
    protected void onPostExecute(MetadataResult r) {
        if (!isCancelled() && null != listener) {
            if (r != null) {
                listener.onMetadataChanged(r.streamTitle, r.streamName);
            } else {
                listener.onMetadataChanged("", "");
            }
        }
    }
}
