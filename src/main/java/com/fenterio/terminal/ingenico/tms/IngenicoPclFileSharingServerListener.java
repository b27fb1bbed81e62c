package com.fenterio.terminal.ingenico.tms;

/**
 * Listener for file sharing server state.
 *
 */
public interface IngenicoPclFileSharingServerListener
{
    void onStarted(); // Server started.
    void onStopped(); // Server stopped.
    void onError(); // An error occurred.
    /**
     * Fires after the resource is found and the socket is bound, but before any client is
     * accepted.
     */
    void onReadyToShareFile(); // File ready to be shared.
    void onFileDownloadStarted(); // File download has started.
    void onFileDownloadStatus(int bytesTransferred); // Update on file download status.
    void onFileDownloaded(); // File downloaded.
}
