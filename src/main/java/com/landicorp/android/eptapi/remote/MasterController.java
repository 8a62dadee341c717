/*
 * Process-wide client for the master control binder service. connect registers the shared
 * ObserverBinder and the package name, and only then does connected become true. Commands and data
 * go out through sendCommand and transact2, which reuse one cached master binder linked to death.
 * When that binder dies, or the service forces a quit, connection state is reset, the observer's
 * listeners are ended and the id registry is cleared. The package name is set only in connect, so
 * earlier calls send a null name.
 */
package com.landicorp.android.eptapi.remote;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.landicorp.android.eptapi.async.AsyncRemoteCall;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public class MasterController implements RemoteControl {
	
	private static MasterController instance = new MasterController();

	private boolean connected = false;
	private IBinder service = null;
	private ObserverBinder observer = null;
	private String packageName = null;

	/**
	 * Runs when the cached master binder dies. It drops the connection flag and the cached binder
	 * under the lock so the next call looks the service up again, then posts finish to every
	 * observer and empties the id registry.
	 */
	private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		public void binderDied() {
			synchronized (MasterController.this) {
				connected = false;
				service = null;
			}
			observer.dispatchForceQuit();
			ListenerRegistry.clear();
		}
	};

	private MasterController() {
		observer = new ObserverBinder();
		observer.setControl(this);
	}
	
	public static MasterController instance() {
		return instance;
	}
	
	/**
	 * A failed lookup and a null binder both surface as RequestException, so callers see one
	 * exception type.
	 */
	private IBinder getMasterService() throws RequestException {
		try {
			IBinder service = ServiceFinder.getService("masterCtlService");
			if (service == null) throw new RequestException();
			return service;
		} catch (Exception e) {
			throw new RequestException();
		}
	}
	
	private IBinder getExtendService() throws RequestException {
		try {
			IBinder service = ServiceFinder.getService("masterCtlService_extend");
			if (service == null) throw new RequestException();
			return service;
		} catch (Exception e) {
			throw new RequestException();
		}
	}
	
	/**
	 * Returns false without contacting the service when already connected or context is null.
	 * Transaction 2 carries the observer binder and package name; reply values 1, 2 and 3 map to
	 * the three exceptions, and any other value counts as success. connected is set only after the
	 * reply is checked, so a thrown exception leaves the controller disconnected.
	 */
	public synchronized boolean connect(Context context)
			throws ReloginException, RequestException,
				ServiceOccupiedException, UnsupportMultiProcess {
		if (connected || context == null) return false;
		
		Context ctx = context.getApplicationContext();
		// The first connect caches the package name, and every later transaction reuses it.
		if (packageName == null)
			packageName = ctx.getPackageName();
		Parcel data = Parcel.obtain();
		data.writeStrongBinder(observer);
		data.writeString(packageName);
		Parcel reply = Parcel.obtain();
		try {
			getMasterService().transact(2, data, reply, 0);
			int result = reply.readInt();
			if (result == 1) {
				throw new ReloginException();
			} else if (result == 2) {
				throw new UnsupportMultiProcess();
			} else if (result == 3) {
				throw new ServiceOccupiedException();
			}
		} catch (RemoteException e) {
			throw new RequestException();
		} finally {
			data.recycle();
			reply.recycle();
		}
		
		connected = true;
		return true;
	}

	/**
	 * Local state is torn down before the remote call: listeners get cleanup, the registry is
	 * emptied and connected goes false. So when transaction 3 fails, the method returns false with
	 * the client already disconnected.
	 */
	public synchronized boolean disconnect() {
		if (!connected) return false;

		observer.dispatchFinish();
		ListenerRegistry.clear();

		connected = false;

		final Parcel data = Parcel.obtain();
		data.writeString(packageName);
		final Parcel reply = Parcel.obtain();
		try {
			IBinder service = getMasterService();
			service.transact(3, data, reply, 0);
		} catch (RemoteException e) {
			return false;
		} catch (RequestException e) {
			return false;
		} finally {
			data.recycle();
			reply.recycle();
		}
		return true;
	}
	
	public void addObserver(AsyncRemoteCall observer) {
		this.observer.register(observer);
	}
	
	public void removeObserver(AsyncRemoteCall observer) {
		this.observer.unregister(observer);
	}
	
	/**
	 * Sends transaction 5 with the package name and code over the cached binder, which is fetched
	 * and linked to death on first use. A RemoteException drops the cache so the next call looks
	 * the service up afresh.
	 */
	public void sendCommand(int code) throws RequestException {
		final Parcel data = Parcel.obtain();
		final Parcel reply = Parcel.obtain();
		try {
			IBinder service = null;
			synchronized (this) {
				if (this.service == null) {
					this.service = getMasterService();
					this.service.linkToDeath(deathRecipient, 0);
				}
				service = this.service;
			}
			data.writeString(packageName);
			data.writeInt(code);
			service.transact(5, data, reply, 0);
		} catch (RemoteException e) {
			Log.e("ERROR", "master controller service down !");
			synchronized (this) {
				this.service = null;
			}
			throw new RequestException();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}
	
	public void sendCode(int code) {
		transact2(code, null, null, null);
	}

	/**
	 * The reply parcel lives only for this call; transact2 copies it before dispatching, so the
	 * listener never sees the recycled parcel.
	 */
	public void send(final int code, final Parcel data, final AsyncRemoteCall listener) {
		final Parcel reply = Parcel.obtain();
		try {
			transact2(code, data, reply, listener);
		} finally {
			reply.recycle();
		}
	}

	/**
	 * Bit 31 of code selects the extend service, and in that case bit 30 asks for the observer
	 * binder to be attached; both bits are stripped before sending. Example: 0xC0000005 goes to
	 * the extend service as code 5 with the observer attached, while 0x00000005 goes to the cached
	 * master binder without it.
	 */
	public void transact2(int code, Parcel data, Parcel reply, AsyncRemoteCall listener) {
		try {
			boolean extend = false ;
			boolean con = false ;
			if ((code & 0x80000000) != 0) {
				extend = true;
			}
			if (extend) {
				if ((code & 0x40000000) != 0) {
					con = true;
				}
				code &= 0x3FFFFFFF;
			}
			Parcel data1 = Parcel.obtain();
			try {
				IBinder service = null;
				if (extend) {
					service = getExtendService();
				} else {
					synchronized (this) {
						if (this.service == null) {
							this.service = getMasterService();
							this.service.linkToDeath(deathRecipient, 0);
						}
						service = this.service;
					}
				}
				// Wire layout for transaction 4: package name, code, the optional observer binder,
				// then the caller's whole payload appended.
				data1.writeString(packageName);
				data1.writeInt(code);
				if (con)
					data1.writeStrongBinder(observer);
				if (data != null)
					data1.appendFrom(data, 0, data.dataSize());
				service.transact(4, data1, reply, 0);
				// The reply is copied into a fresh parcel rewound to 0, because dispatch recycles
				// the parcel it receives.
				if (listener != null && reply != null) {
					Parcel data2 = Parcel.obtain();
					data2.appendFrom(reply, 0, reply.dataSize());
					data2.setDataPosition(0);
					listener.dispatch(data2);
				}
			} catch (RemoteException e) {
				Log.e("ERROR", "master controller service down !");
				// Only the master binder is cached, so only it is dropped on failure; the extend
				// binder is looked up on each call.
				if (!extend) {
					synchronized (this) {
						this.service = null;
					}
				}
				throw new RequestException();
			} finally {
				data1.recycle();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Called by the observer binder when the service sends code 256. Listeners get cleanup rather
	 * than finish, and the cached service binder is kept.
	 */
	@Override
	public void forceQuit() {
		observer.dispatchFinish() ;
		ListenerRegistry.clear() ;
		synchronized (this) {
			connected = false ;
		}
		Log.d("", "=============CLIENT FORCE QUIT============") ;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
