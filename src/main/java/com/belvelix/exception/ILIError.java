/*
 * Defines the contract for errors shown to the user: a numeric code, a reason text, a suggested
 * user action, a root cause, and a flag saying whether the error can be handled automatically.
 * Every constant here is read from Android string resources through ILApplication.getContext(), so
 * that context must already be usable when any field is first read. The int codes are parsed with
 * Integer.parseInt, so a resource that is not a plain integer makes initialization of the
 * interface fail. Implementations either store these values or return fixed ones.
 */
package com.belvelix.exception;

import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.ILApplication;

/**
 * 
 * This error is defined to provide to user the reason and user action to take,
 * so that this error can be ready to display on any UI component. It will be extended
 * for various purpose.
 * 
 * CAUTION: The error codes(int) in this class are defined in strings.xml. Developer 
 * should not changed them.
 * 
 */
public interface ILIError {
    
	/**
	 * Prefix that ILError puts in front of the reason for network-related codes while in P2P mode.
	 * There is no trailing space, so the combined text runs straight into the reason.
	 */
	String P2P_LIB_ERROR = "P2P Library Error:";
    /**
     * Abstract error code. They all give hint to further investigate. Any error should be mapped to one of
     * them. Generally, they are category of errors. For details, see #Reason
     */
    int CLIENT_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeClientError));
    /**
     * This is one of the seven codes for which ILError adds P2P_LIB_ERROR to the reason. The
     * others are SERVER_ERROR, P2P_ERROR, SERVER_CONN_ERROR, SERVER_REPORT_ERROR,
     * WITHOUT_NET_ERROR and UNEXPECTED_ERROR.
     */
    int USER_PASS_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeUserPasswordError));
    int DB_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeDBError));
    int FILE_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeFileError));
    int USB_TOKEN_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeUSBTokenError));
    int FILE_DIRECTORY_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeFileDirectoryError));
    int FILE_RENAME_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeFileRenameError));
    int ASYN_TASK_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeAsyncTaskError));
    int WITHOUT_NET_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeWithOutNetError));
    int SERVER_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeServerError));
    int WITHOUT_ACTIVE_SERVER_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeWithOutActiveServerError));
    int P2P_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodep2pError));
    int SERVER_REPORT_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeServerReportError));
    int SERVER_CONN_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeServerConnError));
    int UNEXPECTED_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeUnExpectedError));
    /**
     * Codes are compared by value, so two resources holding the same number would make these
     * constants indistinguishable through getCode.
     */
    int FILE_DIRECTORY_EXISTS_ERROR = Integer.parseInt(ILApplication.getContext().getString(R.string.ILErrorCodeFileDirectoryExistsError));

    /**
     * Localized reason texts. As a nested interface, its fields are resolved from resources when
     * Reason itself is first used, separately from the codes above.
     */
    interface Reason {
        String INVALID_SERVER_RESP = ILApplication.getContext().getString(R.string.ILErrorCodeInvalidServerResponse);
        /**
         * Despite the constant name, this reads the time-out string resource.
         */
        String IO_FAIL = ILApplication.getContext().getString(R.string.ILErrorCodeTimeOut);
        String NOT_FOUND_ERROR = ILApplication.getContext().getString(R.string.ILErrorCodeNotFound);
        String CIPHER_FAIL = ILApplication.getContext().getString(R.string.ILErrorCodeEncryptFileFailed);
        String WRONG_USER_PASS = ILApplication.getContext().getString(R.string.ILErrorCodeWrongUserNameOrPwd);
        String ASYN_TASK_CANCEL = ILApplication.getContext().getString(R.string.ILErrorCodeTaskBeCancelled);
        String NO_ACTIVE_SERVER = ILApplication.getContext().getString(R.string.ILErrorCodeCantAutoConnectServer);

        String P2P_CHANNEL_FAIL = ILApplication.getContext().getString(R.string.ILErrorCodeCantBuildSecureChannel);
        String NETWORK_IS_DOWN = ILApplication.getContext().getString(R.string.ILErrorCodeNetWorkNotAvailable);
        String SOCKET_TIMEOUT = ILApplication.getContext().getString(R.string.ILErrorCodeServerNoReponse);
        String DB_OPERATION_FAIL = ILApplication.getContext().getString(R.string.ILErrorCodeCantAccessDB);
        String FILE_DIR_NOT_AVAILABLE = ILApplication.getContext().getString(R.string.ILErrorCodeDirectoryNotOperatable);
        String FILE_NOT_AVAILABLE = ILApplication.getContext().getString(R.string.ILErrorCodeFileNotOperatable);
        String FILE_RENAME_FAIL = ILApplication.getContext().getString(R.string.ILErrorCodeRenameFailed);
        String BAD_URI = ILApplication.getContext().getString(R.string.ILErrorCodeBadRequest);
        String NO_USB_PLUGIN = ILApplication.getContext().getString(R.string.ILErrorCodeUSBNOTPLUG);
        /**
         * Unlike its neighbours, this reads a message-tip resource rather than an error-code one.
         */
        String FOLDER_EXISTS = ILApplication.getContext().getString(R.string.ILMessageTipFolderExists);
    }

    /**
     * Suggested user actions. Implementations such as ILInstantialError and ILTaskCancell return
     * one of these as a fixed value instead of storing one.
     */
    interface UAction {
        String DO_LATER = ILApplication.getContext().getString(R.string.ILErrorCodeResetServerOrDoLater);
        String CHECK_NET = ILApplication.getContext().getString(R.string.ILErrorCodeCheckNetWork);
        String INFO_ADMIN = ILApplication.getContext().getString(R.string.ILErrorCodeReportUs);
        String PLEASE_TRY_AGAIN = ILApplication.getContext().getString(R.string.ILErrorCodePleaseTryAgain);
        String SELECT_SERVER = ILApplication.getContext().getString(R.string.ILErrorCodeSelectServer);
        String RESTART_APP = ILApplication.getContext().getString(R.string.ILErrorCodeRestartAPP);
        String DO_NOTHING = ILApplication.getContext().getString(R.string.ILErrorCodeDoNothing);
        String CHECK_USB_DRIVE = ILApplication.getContext().getString(R.string.ILErrorCodeCheckFlashDriver);
        String File_Not_Found = ILApplication.getContext().getString(R.string.ILErrorCodeFileNotFound);
    }

    /**
     * error code of this error
     */
    int getCode();

    /**
     * ILError.toString places this text first, then ": ", the user action, and the code in
     * parentheses.
     */
    String getReason();

    String getUserAction();

    /**
     * May be null. ILTaskCancell, ILInvalidArgumentException and ILNoEnoughSpaceError always
     * return null here.
     */
    Throwable getRootCause();

    /**
     * if there is need or could possibly automatically handle this error
     */
    boolean shouldHandle();

}
