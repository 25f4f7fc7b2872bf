package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

/**
 * Holds the game's MatrixCallBack, given to Matrix2.setActivity: it hears init (2091), login
 * (257) and switch account (258).
 */
public class CPCallBackMgr {

    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String data);
    }

    private static MatrixCallBack matrixCallBack = null;

    public static void setMatrixCallBack(MatrixCallBack callBack) {
        matrixCallBack = callBack;
    }

    public static MatrixCallBack getMatrixCallBack() {
        return matrixCallBack;
    }
}
