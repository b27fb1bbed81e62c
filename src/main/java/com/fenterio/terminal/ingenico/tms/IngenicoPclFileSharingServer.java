package com.fenterio.terminal.ingenico.tms;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A socket server that shares a bundled resource file with the
 * client that connects to it.
 *
 */
public class IngenicoPclFileSharingServer
{
    private static final Logger logger = LoggerFactory.getLogger(IngenicoPclFileSharingServer.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoPclFileSharingServer.class.getName());
    /**
     * Declared here. The code shown does not read it.
     */
    private static final int MAX_RETRIES = 10;

    private IngenicoPclFileSharingServerListener listener;
    private ServerSocket serverSocket = null;
    private DataOutputStream outputStream = null;
    /**
     * Two threads let the timeout check run while the sharing task is blocked in accept() on the
     * other thread. stopServer shuts it down, and the next start makes a new one.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    /**
     * Holds every pending task so closeServer can cancel them all. It is guarded by lock.
     */
    private ArrayList<ScheduledFuture<?>> scheduledTasks = new ArrayList<>();
    /**
     * Port 0 lets the OS pick a free port; read it back with getLocalPort once started.
     */
    private int port = 0;
    /**
     * How long a client has to connect after the server starts. After that the server is closed
     * and onError fires.
     */
    private long clientConnectionTimeoutMs = 120000; // 2 minutes by default.
    /**
     * Atomic because the accept task sets it and the timeout task reads it, on different pool
     * threads.
     */
    private AtomicBoolean clientConnected;
    private final Object lock = new Object();

    public IngenicoPclFileSharingServer()
    {
        this.clientConnected = new AtomicBoolean(false);
    }

    public IngenicoPclFileSharingServer(int port)
    {
        this();
        this.port = port;
    }

    public IngenicoPclFileSharingServer(int port, long clientConnectionTimeout)
    {
        this(port);
        this.clientConnectionTimeoutMs = clientConnectionTimeout;
    }

    /**
     * Starts up the server.
     *
     * Use {@link #getLocalPort()} to retrieve the server port number.
     * @throws IOException thrown when the server cannot be started.
     */
    private void startServer() throws IOException
    {
        synchronized(lock)
        {
            // Throws if the port cannot be bound, and then onStarted is not called. this.listener
            // must already be set, which shareFile does before calling here.
            this.serverSocket = new ServerSocket(this.port);
            if (this.scheduler.isShutdown())
            {
                this.scheduler = Executors.newScheduledThreadPool(2);
            }
            this.clientConnected.set(false);
            this.listener.onStarted();
        }
    }

    /**
     * Checks to see if the server is running.
     * @return true if the server is running.
     */
    public boolean isRunning()
    {
        return this.serverSocket != null && !this.serverSocket.isClosed();
    }

    /**
     * Returns the local port number of this server socket.
     * 
     * @return the local port number, or -1 if the server socket is not open.
     */
    public int getLocalPort()
    {
        return this.serverSocket == null ? -1 : this.serverSocket.getLocalPort();
    }

    /**
     * Opens file given by filename and writes its data to a client through the usage
     * of this server.
     *
     * Sources for accepting clients and streaming file contents to the client
     * are on separate threads.
     *
     * @param cardReaderModel given card reader model
     * @param terminalCountyCode terminal deployed country code
     * @param filename name of file to share.
     * @param listener callback for server states.
     */
    public void shareFile(final String cardReaderModel, final ECLCountryCode terminalCountyCode, final String filename, final IngenicoPclFileSharingServerListener listener)
    {
        // Sharing again replaces the running server. The old socket is closed and its tasks are
        // cancelled, without calling onStopped.
        if (this.isRunning())
        {
            commerceLogger.debug("IngenicoPclFileSharingServer::shareFile - File sharing server is already running, stopping server...");
            this.closeServer();
        }

        this.listener = listener;
        String pathToFile = String.format("/%s_%s/%s", cardReaderModel, terminalCountyCode.getIsoNumericCode(), filename);

        commerceLogger.debug("IngenicoPclFileSharingServer::shareFile - Retrieving and reading file {}", pathToFile);
        // Looked up on the classpath relative to IngenicoRbaWrapper. A null stream is reported
        // through onError before any socket opens.
        final InputStream fileInputStream = IngenicoRbaWrapper.class.getResourceAsStream(pathToFile);
        if (fileInputStream == null)
        {
            commerceLogger.error(String.format("IngenicoPclFileSharingServer::shareFile - Could not open up file: %s", filename));
            listener.onError();
            return;
        }

        try
        {
            this.startServer();
        }
        catch (IOException ex)
        {
            commerceLogger.error("IngenicoPclFileSharingServer::shareFile - Could not start server");
            closeQuietly(fileInputStream);
            listener.onError();
            return;
        }

        listener.onReadyToShareFile();
        commerceLogger.debug("IngenicoPclFileSharingServer::shareFile - Waiting for client ({} ms timeout)...", this.clientConnectionTimeoutMs);
        this.clientConnected.set(false);

        //
        // Client connect to server timout check.
        //
        commerceLogger.debug("IngenicoPclFileSharingServer::shareFile - scheduling check...");
        synchronized (lock)
        {
            // Closing the server socket on timeout also makes the pending accept() fail. That task
            // then returns without a second onError.
            ScheduledFuture<?> checkDownloadStartedTask = scheduler.schedule(() -> {
                if (!this.clientConnected.get())
                {
                    commerceLogger.error("IngenicoPclFileSharingServer::shareFile - Client never connected to server. Stopping server...");
                    this.closeServer();
                    listener.onError();
                }
            }, this.clientConnectionTimeoutMs, TimeUnit.MILLISECONDS);
            scheduledTasks.add(checkDownloadStartedTask);
        }
        commerceLogger.debug("IngenicoPclFileSharingServer::shareFile - finished scheduling check.");

        //
        // Client file sharing routine.
        //
        synchronized (lock)
        {
            // Zero delay, so the blocking accept runs on a pool thread and shareFile returns at
            // once.
            ScheduledFuture<?> connectToClientTask = scheduler.schedule(() -> {

                // Wait for client to connect to server.
                Socket clientSocket;

                try
                {
                    // Blocks until a client connects or the server socket is closed.
                    clientSocket = this.serverSocket.accept();
                    commerceLogger.debug("IngenicoPclFileSharingServer::shareFile - Client connected to file sharing server");
                    // Set before streaming so the timeout check does not close the server during a
                    // long transfer.
                    this.clientConnected.set(true);
                    listener.onFileDownloadStarted();
                }
                catch (IOException ex)
                {
                    commerceLogger.error("IngenicoPclFileSharingServer::shareFile - Client is unable to connect to server...");
                    closeQuietly(fileInputStream);
                    return;
                }

                // Open up an output stream to communicate with client
                commerceLogger.debug("IngenicoPclFileSharingServer::shareFile - Initializing data stream...");

                try
                {
                    this.outputStream = new DataOutputStream(clientSocket.getOutputStream());
                    int bytesRead;
                    // Copies the resource in chunks of up to 4096 bytes until end of stream. A
                    // 10000-byte file goes out as 4096, 4096 and 1808.
                    byte[] data = new byte[4096];

                    while ((bytesRead = fileInputStream.read(data, 0, data.length)) != -1)
                    {
                        commerceLogger.debug("IngenicoPclFileSharingServer::shareFile - Writing {} bytes to output stream", bytesRead);
                        outputStream.write(data, 0, bytesRead);
                    }
                }
                catch (IOException ex)
                {
                    commerceLogger.error("IngenicoPclFileSharingServer::shareFile - Could not send file contents to client : {}", ex);
                    closeQuietly(clientSocket);
                    this.closeServer();
                    listener.onError();
                    return;
                }
                finally
                {
                    closeQuietly(fileInputStream);
                }

                commerceLogger.debug("IngenicoPclFileSharingServer::shareFile - Closing sockets and flushing streams...");

                // Flush and close happen 3 s after the last write. onFileDownloaded then fires 10
                // s later, about 13 s after the copy ends.
                ScheduledFuture<?> closeStreamTask = scheduler.schedule(() -> {
                    try
                    {
                        this.outputStream.flush();
                        this.outputStream.close();
                        clientSocket.close();

                        commerceLogger.debug("IngenicoPclFileSharingServer::shareFile - sockets and streams closed, waiting to notify listener...");

                        synchronized (lock) {
                            ScheduledFuture<?> onFileDownloadedTask = scheduler.schedule(listener::onFileDownloaded, 10, TimeUnit.SECONDS);
                            scheduledTasks.add(onFileDownloadedTask);
                        }
                    }
                    catch (IOException ex)
                    {
                        commerceLogger.error("IngenicoPclFileSharingServer::shareFile - Cannot close sockets/streams");
                        closeQuietly(clientSocket);
                        this.closeServer();
                        listener.onError();
                    }
                }, 3000, TimeUnit.MILLISECONDS);

                synchronized (lock)
                {
                    scheduledTasks.add(closeStreamTask);
                }
            }, 0, TimeUnit.MILLISECONDS);

            scheduledTasks.add(connectToClientTask);
        }
    }

    /**
     * Tries to close the server nicely.
     * <p>
     *  Interrupts any active threads, shuts down the thread pool and calls listeners
     *  onStopped().
     */
    public void stopServer()
    {
        // Does nothing when not running, so onStopped fires only if a server socket was open.
        if (!this.isRunning())
        {
            return;
        }

        this.closeServer();
        this.scheduler.shutdown();
        this.listener.onStopped();
    }

    /**
     * Forcefully stops the server.
     * <p>
     *  Shouldn't be called by user. For internal use only.
     */
    private void closeServer()
    {
        // Called from the stop, timeout and error paths. cancel(true) interrupts running tasks,
        // which may include the task that called this.
        synchronized(lock)
        {
            try
            {
                if (this.serverSocket != null)
                {
                    this.serverSocket.close();
                    // Nulled so that isRunning returns false and getLocalPort returns -1.
                    this.serverSocket = null;
                }

                for (ScheduledFuture<?> task: this.scheduledTasks)
                {
                    task.cancel(true);
                }

                this.scheduledTasks.clear();
            }
            catch (IOException ex)
            {
                commerceLogger.error("IngenicoPclFileSharingServer::stop - Could not close server");
                this.listener.onError();
            }
        }
    }

    private static void closeQuietly(Closeable closeable)
    {
        try
        {
            closeable.close();
        }
        catch (IOException ex)
        {
            commerceLogger.debug("IngenicoPclFileSharingServer::closeQuietly - Could not close resource");
        }
    }
}
