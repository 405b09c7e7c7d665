package com.belvelix.exception;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error codes that ILIError reads from string resources once ILApplication holds the context. */
@RunWith(RobolectricTestRunner.class)
public class ILIErrorTest {

    @Test
    public void codesAreDistinctIntegersWithFolderExistsAt405() {
        int[] codes = {ILIError.CLIENT_ERROR, ILIError.USER_PASS_ERROR, ILIError.DB_ERROR, ILIError.FILE_ERROR,
                ILIError.USB_TOKEN_ERROR, ILIError.FILE_DIRECTORY_ERROR, ILIError.FILE_RENAME_ERROR,
                ILIError.ASYN_TASK_ERROR, ILIError.WITHOUT_NET_ERROR, ILIError.SERVER_ERROR,
                ILIError.WITHOUT_ACTIVE_SERVER_ERROR, ILIError.P2P_ERROR, ILIError.SERVER_REPORT_ERROR,
                ILIError.SERVER_CONN_ERROR, ILIError.UNEXPECTED_ERROR, ILIError.FILE_DIRECTORY_EXISTS_ERROR};
        Set<Integer> distinct = new HashSet<Integer>();
        for (int code : codes) {
            distinct.add(code);
        }
        assertEquals(codes.length, distinct.size());
        // BackUpManager treats 405 as "the folder is already there" and stays silent.
        assertEquals(405, ILIError.FILE_DIRECTORY_EXISTS_ERROR);
    }
}
