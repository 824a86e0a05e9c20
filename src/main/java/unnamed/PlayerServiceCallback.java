/*
 * Defines a binder callback interface of seventeen calls, together with both ends of its
 * transport. Stub is the receiving side: it registers itself under a descriptor string, and
 * onTransact unpacks each numbered call and invokes the matching method on the subclass. Proxy is
 * the sending side: each method writes the descriptor token and its arguments into a Parcel, sends
 * them under a fixed code, then reads back an exception header and any result. The code numbers
 * and argument order in Proxy and onTransact must match exactly, because beyond the descriptor
 * token neither side checks what it reads.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface of the player service.
 */
public interface PlayerServiceCallback extends IInterface {
	/**
	 * Codes are set in onTransact and Proxy, not by declaration order: this is code 3, while
	 * setPlaying is code 1.
	 */
	public void onTrackChanged(String title, String name, String track) throws RemoteException;
	
	public void onStarted() throws RemoteException;
	
	public void onStopped() throws RemoteException;
	
	public void setPlaying(boolean playing) throws RemoteException;
	
	/**
	 * Sent with code 2 as long, int, long, in this order.
	 */
	public void updateProgress(long duration, int progress, long elapsedMillis) throws RemoteException;
	
	public int getPosition() throws RemoteException;
	
	public void playIndex(int idx) throws RemoteException;

	public void setShuffle(boolean shuffle) throws RemoteException;
	
	public boolean isShuffle() throws RemoteException;
	
	public void setRepeat(boolean repeat) throws RemoteException;
	
	public boolean isRepeat() throws RemoteException;
	
	public void setMuted(boolean muted) throws RemoteException;
	
	public boolean isMuted() throws RemoteException;
	
	public void seekTo(int to) throws RemoteException;
	
	public int getDuration() throws RemoteException;
	
	public void next() throws RemoteException;
	
	public void previous() throws RemoteException;
	
	/**
	 * Subclasses supply the seventeen methods; Stub only routes incoming transactions to them.
	 */
	static abstract class Stub extends Binder implements PlayerServiceCallback {
		
		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface in the same
			// process return it directly, so local callers skip marshalling.
			this.attachInterface(this, "com.gardatro.playback.IPlayerServiceCallback");
		}
		
		/**
		 * Returns null for a null binder, the local object when the binder lives in this process
		 * and implements this interface, and otherwise a Proxy that marshals every call over the
		 * binder.
		 */
		public static PlayerServiceCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			
			IInterface iInterface = binder.queryLocalInterface("com.gardatro.playback.IPlayerServiceCallback");
			return (iInterface!=null && iInterface instanceof PlayerServiceCallback) ? 
					(PlayerServiceCallback)iInterface : 
					new Proxy(binder);
		}
		
		@Override
		public IBinder asBinder() {
			// The stub is itself the binder, so handing it to another process hands out this
			// object.
			return this;
		}
		
		/**
		 * Each case checks the caller's interface token, reads arguments in the order Proxy wrote
		 * them, calls the method and writes a no-exception header before any result; returning
		 * true marks the code as handled.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			
			// Answers the framework's descriptor query, which carries no interface token to check.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.gardatro.playback.IPlayerServiceCallback");
				return true;
				
			case 1:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				// Booleans travel as ints, and any nonzero value counts as true.
				setPlaying(data.readInt() != 0);
				reply.writeNoException();
				return true;
				
			case 2:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				// Reads long, int, long to mirror Proxy.updateProgress; reordering either side
				// would misread the Parcel.
				updateProgress(data.readLong(), data.readInt(), data.readLong());
				reply.writeNoException();
				return true;
				
			case 3:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				onTrackChanged(data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				return true;
				
			case 4:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				onStopped();
				reply.writeNoException();
				return true;
				
			case 5:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				onStarted();
				reply.writeNoException();
				return true;
			
			case 6:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				playIndex(data.readInt());
				reply.writeNoException();
				return true;
				
			case 7:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				// The result goes after the exception header, which is where Proxy reads it.
				int pos = getPosition();
				reply.writeNoException();
				reply.writeInt(pos);
				return true;
			case 8:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				setShuffle(data.readInt() != 0);
				reply.writeNoException();
				return true;
				
			case 9:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				boolean res = isShuffle();
				reply.writeNoException();
				reply.writeInt(res ? 1 : 0);
				return true;
				
			case 10:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				setRepeat(data.readInt() != 0);
				reply.writeNoException();
				return true;
				
			case 11:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				boolean b = isRepeat();
				reply.writeNoException();
				reply.writeInt(b ? 1 : 0);
				return true;
				
			case 12:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				seekTo(data.readInt());
				reply.writeNoException();
				return true;
				
			case 13:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				int duration = getDuration();
				reply.writeNoException();
				reply.writeInt(duration);
				return true;
				
			case 14:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				next();
				reply.writeNoException();
				return true;
				
			case 15:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				previous();
				reply.writeNoException();
				return true;
				
			case 16:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				setMuted(data.readInt() != 0);
				reply.writeNoException();
				return true;
				
			case 17:
				data.enforceInterface("com.gardatro.playback.IPlayerServiceCallback");
				// Reuses the local b declared in case 11, since all cases of a switch share one
				// scope.
				b = isMuted();
				reply.writeNoException();
				reply.writeInt(b ? 1 : 0);
				return true;
			}
			
			// Any other code falls through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Runs in the calling process and forwards every call to the remote binder, holding no
		 * state besides that binder.
		 */
		static class Proxy implements PlayerServiceCallback {

			private IBinder remote;
			
			Proxy(IBinder remote) {
				this.remote = remote;
			}
			
			/**
			 * Returns the wrapped remote binder, not this proxy.
			 */
			public IBinder asBinder() {
				return remote;
			}
			
			public void setPlaying(boolean playing) throws RemoteException {
				// Each call obtains two pooled Parcels and recycles both in finally, even when
				// transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					data.writeInt(playing ? 1 : 0);
					// Flags 0 make the call synchronous, so the caller waits for the reply;
					// readException then rethrows any exception the receiving side reported.
					remote.transact(1, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void updateProgress(long duration, int progress, long elapsedMillis) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					data.writeLong(duration);
					data.writeInt(progress);
					data.writeLong(elapsedMillis);
					remote.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void onTrackChanged(String album, String artist, String track) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					// The strings are written in parameter order, and case 3 reads them back in
					// the same order.
					data.writeString(album);
					data.writeString(artist);
					data.writeString(track);
					remote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void onStopped() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					// Calls without arguments send only the interface token, which case 4 still
					// checks.
					remote.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void onStarted() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					remote.transact(5, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void playIndex(int idx) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					data.writeInt(idx);
					remote.transact(6, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public int getPosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					remote.transact(7, data, reply, 0);
					reply.readException();
					// The result is read only after readException, matching the order in which
					// case 7 wrote it.
					int pos = reply.readInt();
					return pos;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setShuffle(boolean shuffle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					data.writeInt(shuffle ? 1 : 0);
					remote.transact(8, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public boolean isShuffle() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					remote.transact(9, data, reply, 0);
					reply.readException();
					// Any nonzero int means true, matching the 1 or 0 that case 9 writes.
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setRepeat(boolean repeat) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					data.writeInt(repeat ? 1 : 0);
					remote.transact(10, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public boolean isRepeat() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					remote.transact(11, data, reply, 0);
					reply.readException();
					boolean res = reply.readInt() != 0;
					return res;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void seekTo(int to) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					data.writeInt(to);
					remote.transact(12, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public int getDuration() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					// Code 13 returns the duration as an int after the header.
					remote.transact(13, data, reply, 0);
					reply.readException();
					int res = reply.readInt();
					return res;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void next() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					// Codes 14 and 15 carry only the token and return nothing.
					remote.transact(14, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void previous() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					remote.transact(15, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void setMuted(boolean muted) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					data.writeInt(muted ? 1 : 0);
					remote.transact(16, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public boolean isMuted() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.gardatro.playback.IPlayerServiceCallback");
					remote.transact(17, data, reply, 0);
					reply.readException();
					// Decodes the int the same way as isShuffle and isRepeat, this time for code
					// 17.
					boolean res = reply.readInt() != 0;
					return res;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

}
