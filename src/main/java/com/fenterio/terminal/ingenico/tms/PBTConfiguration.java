/*
 * Holds the connection settings for a PBT file and renders them as the file's text, one "key:
 * value" line per setting. Values are set through the nested Builder, which starts from defaults
 * and copies its fields into a new instance in build(). toString() then produces the text that
 * IngenicoDeployUtil.deployPBTFile can send as file contents.
 */
package com.fenterio.terminal.ingenico.tms;

/**
 * Configuration of a PBT file, serialized to the file contents by {@link #toString()}.
 *
 */
public class PBTConfiguration
{
    /**
     * Uses the platform line separator, so the generated text has the host's line endings, for
     * example "\r\n" on Windows.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    public enum Mode
    {
        SERVER("server"),
        CLIENT("client");

        private String label;

        private Mode(String label)
        {
            this.label = label;
        }

        /**
         * This lowercase label is what appears in the output, for example mode: "client".
         */
        public String toString()
        {
            return this.label;
        };
    }

    private String fileName;
    private Mode mode;
    private String ip;
    private int port;
    private int delayMs;
    private int retry;
    private int timeoutMs;

    public static class Builder
    {
        private String filename;
        private Mode mode;
        private String ip;
        private int port;
        private int delayMs;
        private int retry;
        private int timeoutMs;

        /**
         * Constructs PBT builder with default properties.
         */
        public Builder()
        {
            // Unless overridden, build() yields client mode with 3 retries, a 30000 ms delay and a
            // 3000 ms timeout.
            this.filename = "";
            this.mode = Mode.CLIENT;
            this.ip = "0.0.0.0";
            this.port = 0;
            this.delayMs = 30000;
            this.retry = 3;
            this.timeoutMs = 3000;
        }

        /**
         * Each setter returns this builder so calls can be chained. No value is validated, and a
         * null filename makes toString() throw.
         */
        public Builder setFileName(String filename)
        {
            this.filename = filename;
            return this;
        }

        public Builder setMode(Mode mode)
        {
            this.mode = mode;
            return this;
        }

        public Builder setIp(String ip)
        {
            this.ip = ip;
            return this;
        }

        public Builder setPort(int port)
        {
            this.port = port;
            return this;
        }

        public Builder setDelayMs(int delay)
        {
            this.delayMs = delay;
            return this;
        }

        public Builder setRetry(int retry)
        {
            this.retry = retry;
            return this;
        }

        public Builder setTimeoutMs(int timeout)
        {
            this.timeoutMs = timeout;
            return this;
        }

        /**
         * Returns a {@code PBTConfiguration} built from the parameters previously set.
         * @return a {@code PBTConfiguration}
         */
        public PBTConfiguration build()
        {
            // Copies the builder's current values, so later builder changes do not affect
            // configurations already built.
            PBTConfiguration configuration = new PBTConfiguration();
            configuration.fileName = this.filename;
            configuration.mode = this.mode;
            configuration.ip = this.ip;
            configuration.port = this.port;
            configuration.delayMs = this.delayMs;
            configuration.retry = this.retry;
            configuration.timeoutMs = this.timeoutMs;
            return configuration;
        }
    }

    /**
     * Returns this configuration in PBT file format.
     * @return a String containing file contents.
     */
    public String toString()
    {
        StringBuilder contents = new StringBuilder();
        // The file name is upper-cased, so "abc.txt" is written as file_name: "ABC.TXT".
        contents.append(String.format("file_name: \"%s\"" + lineSeparator, this.fileName.toUpperCase()));
        contents.append(String.format("mode: \"%s\"" + lineSeparator, this.mode));
        contents.append(String.format("ip: \"%s\"" + lineSeparator, this.ip));
        contents.append(String.format("port: %d" + lineSeparator, this.port));
        contents.append(String.format("delay_ms: %d" + lineSeparator, this.delayMs));
        contents.append(String.format("retry: %d" + lineSeparator, this.retry));
        // Uses %s rather than %d, which gives the same digits for an int, for example timeout_ms:
        // 3000.
        contents.append(String.format("timeout_ms: %s" + lineSeparator, this.timeoutMs));
        return contents.toString();
    }
}
