/*
 * A Binder interface for controlling a metadata parsing task across processes: callers can ask
 * whether a task is running, stop it, or start parsing with two strings. Stub is the service-side
 * base. It unpacks each incoming Parcel by transaction code and calls the subclass implementation.
 * Proxy is the client side. It writes the interface token and arguments, calls transact on the
 * remote binder, and reads back any reported exception and result. asInterface picks between the
 * two, so callers in the same process skip parceling.
 */
package com.belvelix.ui.usbmetadata;

public interface IMetaDataBinder extends android.os.IInterface {
	public void stopRunningTask() throws android.os.RemoteException;

	public boolean isTaskRunning() throws android.os.RemoteException;

	public void parserMetaDate(String curMountPath, String strPreMountPath) throws android.os.RemoteException;

	public static abstract class Stub extends android.os.Binder implements com.belvelix.ui.usbmetadata.IMetaDataBinder {
		/**
		 * Proxy writes this token into each request and onTransact checks it with
		 * enforceInterface, which throws SecurityException when the two strings differ.
		 */
		private static final java.lang.String DESCRIPTOR = "com.belvelix.ui.usbmetadata.IMetaDataBinder";
		/**
		 * These numeric codes are what travel through transact, so both ends of a connection must
		 * agree on each offset from FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_isTaskRunning = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_stopRunningTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_parserMetaDate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registers this object under DESCRIPTOR, so that queryLocalInterface can hand it back
			// directly to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.belvelix.ui.usbmetadata.IMetaDataBinder interface, generating a proxy if
		 * needed.
		 */
		public static com.belvelix.ui.usbmetadata.IMetaDataBinder asInterface(android.os.IBinder obj) {
			// A null binder gives null. A binder that lives in this process gives the local
			// implementation. Any other binder is wrapped in a Proxy that marshals every call.
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.belvelix.ui.usbmetadata.IMetaDataBinder))) {
				return ((com.belvelix.ui.usbmetadata.IMetaDataBinder) iin);
			}
			return new com.belvelix.ui.usbmetadata.IMetaDataBinder.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			java.lang.String descriptor = DESCRIPTOR;
			switch (code) {
			// A descriptor query is answered without checking an interface token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_isTaskRunning: {
				data.enforceInterface(descriptor);
				boolean _result = this.isTaskRunning();
				reply.writeNoException();
				// The boolean travels as an int, 1 for true and 0 for false, and Proxy reads any
				// nonzero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_stopRunningTask: {
				data.enforceInterface(descriptor);
				this.stopRunningTask();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_parserMetaDate: {
				data.enforceInterface(descriptor);
				java.lang.String _arg0;
				// The strings are read in the same order that Proxy writes them.
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				this.parserMetaDate(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.belvelix.ui.usbmetadata.IMetaDataBinder {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean isTaskRunning() throws android.os.RemoteException {
				// The parcels come from a pool and are recycled in finally, even when transact or
				// readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isTaskRunning, _data, _reply, 0);
					// readException rethrows an exception that the service reported in place of
					// writeNoException, so the result int is read only after a successful call.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void stopRunningTask() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stopRunningTask, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void parserMetaDate(java.lang.String strParserType, java.lang.String strData)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// strParserType and strData match the interface's curMountPath and
					// strPreMountPath by position only.
					_data.writeString(strParserType);
					_data.writeString(strData);
					mRemote.transact(Stub.TRANSACTION_parserMetaDate, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
