/*
 * Describes a communication failure as an ECCError built from a Codes value, an integer underlying
 * code and an underlying message, and renders them into the display, description and debug strings
 * that ECCError callers read. Jackson builds instances through the annotated three-argument
 * constructor, and the class annotation limits which property names are serialized.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Communication errors.
 */
@JsonIncludeProperties({"code","underlyingCode","underlyingMessage","nestedErrors"})
public class ECLTransportError extends ECCError
{
    /**
     * Error Codes
     */
    public enum Codes
    {
        /* Generic error.*/
        Unspecified,                              

        /**
         * Each constant's position matters because getDisplayCode prints its ordinal, so inserting
         * or reordering constants changes the numeric codes shown for existing errors; appending
         * new constants at the end keeps them stable.
         */
        Cancelled,
        UnsupportedUrl,
        InitializationFailure,
        NotInitialized,
        NotConfigured,
        MalformedUrl,
        LibraryMisconfiguration,
        BackgroundSessionRequiresConfiguration,
        BackgroundSessionAlreadyUsed,
        BackgroundSessionDisconnected,
        TimedOut,
        UnresolvedHost,
        CannotConnectToHost,
        ConnectionLost,
        DnsLookupFailure,
        TooManyRedirects,
        ResourceUnavailable,
        NoInternet,
        InvalidRedirect,
        ServerError,
        AuthenticationFailure,
        AuthenticationRequired,
        DataNotReceived,
        UnknownContentEncoding,
        CannotDecodeContent,
        Unparsable,
        SecureConnectionRequired,
        FilePermissions,
        DataLengthExceeded,
        ParameterSizeExceeded,
        InternalFileFailure,
        TlsConnectionFailed,
        TlsEngineFailed,
        TlsCipherFailed,
        TlsShutdownFailed,
        TlsCrlBadFile,
        TlsIssuerError,
        TlsPinnedPublicKeyMismatch,
        ServerCertificateBad,
        ServerCertificateDateInvalid,
        ServerCertificateUnknownRoot,
        CertificateUntrusted,
        CertificateInvalid,
        ClientCertificateBad,
        ClientCertificateNeeded,
        CacheUnavailable,
        FileDoesNotExist,
        FileCannotCreate,
        FileCannotOpen,
        FileCannotClose,
        FileCannotWrite,
        FileCannotRemove,
        FileCannotMove,
        FileIsDirectory,
        NoRoaming,
        ActiveCall,
        NoCellularData,
        StreamExhausted,
        UnresolvedProxy,
        ProxyError,

        AccessDenied,
        FtpError,
        SshError,
        RtspError,
        Http2Error,
        Http3Error,
        UploadFailed,
        ReadFailed,
        OutOfMemory,
        Obsolete,
        ServerDoesNotSupport,
        BadDownloadResume,
        ChunkFail,
        LdapCannotBind,
        LdapSearchFailed,
        CompressionFailed,
        CannotSend,
        CannotReceive,
        RemoteDiskFull,
        RemoteFileExists,
        NotReadyTryAgain
    }

    @JsonProperty("code")
    private Codes code;

    @JsonProperty("underlyingCode")
    private int underlyingCode;

    @JsonProperty("underlyingMessage")
    private String underlyingMessage;

    // Leaves underlyingCode at 0 and underlyingMessage null, so display strings end in "-0" and
    // getDebugDescription returns null.
    ECLTransportError(Codes code) {
        this.code = code;
    }

    @JsonCreator
    public ECLTransportError(
            @JsonProperty("code") Codes code,
            @JsonProperty("underlyingCode") int underlyingCode,
            @JsonProperty("underlyingMessage") String underlyingMessage) {
        this.code = code;
        this.underlyingCode = underlyingCode;
        this.underlyingMessage = underlyingMessage;
    }

    @Override
    public String getDisplayCode() {
        // Numeric form made of the code's ordinal and the underlying code, e.g. TimedOut (ordinal
        // 11) with underlying code 28 gives "11-28".
        return String.format("%d-%d", code.ordinal(), underlyingCode);
    }

    @Override
    public String getSimpleDisplayString() {
        // Same pair with the constant name instead of the ordinal, so the example above gives
        // "TimedOut-28".
        return String.format("%s-%d", code.name(), underlyingCode);
    }

    @Override
    public String getDescription(String descriptionPrefix) {
        // The prefix is inserted as given, e.g. prefix "Upload:" gives "Upload: ECLTransportError
        // TimedOut-28".
        return String.format("%s ECLTransportError %s-%d", descriptionPrefix, code.name(), underlyingCode);
    }

    @Override
    public String getDebugDescription() {
        // Only the underlying message, which is null when the one-argument constructor was used.
        return underlyingMessage;
    }
}
