/*
 * OpenGL surface that renders through Core as its renderer. Touch and key events become engine
 * calls, queued onto the GL thread with queueEvent. A touch becomes (x, y, action, pointerId) with
 * action 0 for down, 1 for up or cancel and 2 for move. Keys map to small engine codes through
 * intKeyCode. In the on-demand render mode, an optional UpdateThread queues updateScreenInt every
 * m_updateIntervall milliseconds, and each call requests one frame.
 */
package com.bririmex.engine;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class GameSurfaceView extends GLSurfaceView 
{
	  // ===========================================================
	  // Constants
	  // ===========================================================

		static final String TAG="View";
		/**
		 * Intervals at or above 100 ms make touches request a frame. updateScreen needs strictly
		 * more than 100, so exactly 100 passes onTouchEvent's test but not updateScreen's.
		 */
		static final int MIN_UPDATE_INTERVAL=100;
		/**
		 * Longest single sleep of the update thread; longer intervals are split into chunks so a
		 * stop request is noticed within about a second.
		 */
		static final int MAX_SLEEP_TIME=1000;

	  // ===========================================================
	  // Fields
	  // ===========================================================

		private Core m_core=null;
		/**
		 * Milliseconds between forced updates; handed to the update thread when it starts and by
		 * setInterval.
		 */
		int m_updateIntervall=1000;
		boolean m_useLoop=true;

	  // ===========================================================
	  // Constructors
	  // ===========================================================

		public GameSurfaceView(Core core) 
		{
			super(core.context());
		
			m_core=core;
			// setRenderMode relies on the render thread that setRenderer creates, so the order of
			// these calls matters.
			setRenderer(m_core);
		    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		  
		    this.setFocusableInTouchMode(true);
		}

	  // ===========================================================
	  // Methods
	  // ===========================================================

		@Override
		public void onWindowFocusChanged(boolean hasFocus) 
		{
			super.onWindowFocusChanged(hasFocus);

			// switch to sticky mode
			if (android.os.Build.VERSION.SDK_INT> android.os.Build.VERSION_CODES.GINGERBREAD_MR1 && hasFocus && Core.core.m_fullscreen)
			{
				setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) 
		{
			try
			{
				if (m_core == null) return true;
				try
				{
					// For the down and up actions the action index picks the pointer that changed;
					// a move event carries all pointers, so each is sent.
					int index=event.getActionIndex();
					switch (event.getActionMasked())
					{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						sendInput((int) event.getX(index), (int) event.getY(index), 0, event.getPointerId(index));
						break;
						        
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						sendInput((int) event.getX(index), (int) event.getY(index), 1, event.getPointerId(index));
						break;
						 
					case MotionEvent.ACTION_MOVE:
						for (int i=0; i<event.getPointerCount(); i++)
						{
							sendInput((int) event.getX(i), (int) event.getY(i), 2, event.getPointerId(i));
						}
						break;
					}
					// With the default 1000 ms interval each touch requests a frame; below 100 ms
					// it does not.
					if (m_updateIntervall>=MIN_UPDATE_INTERVAL) 
						requestRender() ;
				}
				catch (Exception e)
				{
					Core.sendBug(e);
				}
				// Events are always consumed, even with no Core or after an error.
				return true;
			}
			catch (Exception e)
			{
				Core.sendBug(e);
			}
			return true;
		}

		private void sendInput(final int x, final int y, final int action, final int pointerId)
		{
			try
			{
				// Queued onto the GL thread so Core receives input on the thread that renders; the
				// four values are captured as finals.
				queueEvent(new Runnable()
				{
						public void run()
						{
							m_core.setInputInt(x,y,action,pointerId);
						}
				});
			}
			catch (Exception e) 
			{
				Core.sendBug(e);
			}
		}

		/**
		 * Maps key codes to engine codes: BACK 1, ENTER or DPAD_CENTER 2, down or S 3, up or W 4,
		 * left or A 5, right or D 6; anything else gives -1.
		 */
		public int intKeyCode(int keyCode) 
		{
			switch (keyCode)
			{
			  case KeyEvent.KEYCODE_BACK: return 1;
			  case KeyEvent.KEYCODE_ENTER:return 2;
			  case KeyEvent.KEYCODE_DPAD_CENTER:return 2;
			  case KeyEvent.KEYCODE_DPAD_DOWN: 	return 3;
			  case KeyEvent.KEYCODE_S:	   		return 3;
			  case KeyEvent.KEYCODE_DPAD_UP: 	return 4;
			  case KeyEvent.KEYCODE_W:	   		return 4;
			  case KeyEvent.KEYCODE_DPAD_LEFT: 	return 5;
			  case KeyEvent.KEYCODE_A:	   		return 5;
			  case KeyEvent.KEYCODE_DPAD_RIGHT: return 6;
			  case KeyEvent.KEYCODE_D:			return 6;
			}
			return -1;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent msg) 
		{
			try
			{
				final int engineKeyCode=intKeyCode( keyCode);
				// Unmapped keys fall through to default handling, so keys such as volume keep
				// their normal behaviour.
				if (engineKeyCode==-1) return super.onKeyUp(keyCode, msg);
				this.queueEvent(new Runnable() 
				{
					public void run() 
					{
						try
						{
							m_core.onKeyUp(engineKeyCode);
						}
						catch (Exception e)
						{
							Core.sendBug(e);
						}
						// In on-demand mode a frame is requested after the engine handles the key,
						// so the change gets drawn.
						if (!m_useLoop) requestRender();
					}
				});
				return true;
			}
			catch (Exception e)
			{}
			return super.onKeyUp(keyCode, msg);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent msg) 
		{
			try
			{
				final int engineKeyCode=intKeyCode( keyCode);
				if (engineKeyCode==-1) return super.onKeyDown(keyCode, msg);
				this.queueEvent(new Runnable() 
				{
					public void run() 
					{
						try
						{
							m_core.onKeyDown(engineKeyCode);
						}
						catch (Exception e)
						{}
						if (!m_useLoop) requestRender();
					}
				});
				return true;
			}
			catch (Exception e)
			{}
			return super.onKeyDown(keyCode, msg);
		}

		public void notifyThreadFinish(final int threadId)
		{
			this.queueEvent(new Runnable() 
			{
				public void run() 
				{
					m_core.notifyThreadFinish(threadId);
				}
			});
		}

		public void useRenderLoop(boolean use)
		{
			m_useLoop=use;
			// A system() value of 4 forces the continuous loop whatever use says.
			if (Core.core.system()==4) m_useLoop=true;

			if (m_useLoop)
			{
				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				Core.logD(UPDATETAG, "use render loop: true");
			}
			else
			{
				setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				Core.logD(UPDATETAG, "use render loop: false");
			}
		}

	  // ===========================================================
	  // Inner and Anonymous Classes
	  // ===========================================================

		// ===========================================================
		// Thread to force update in interval
		// ===========================================================

		private static final String UPDATETAG="UpdateThread";

		UpdateThread m_updateThread=null;

		public class UpdateThread extends Thread
		{
			/**
			 * volatile so the write from stopUpdateThread on another thread ends the loop.
			 */
			private volatile boolean running = false;
			private int sleepTime = MAX_SLEEP_TIME;

			public UpdateThread() 
			{
				super();
				this.setName("ASUpdateThread");
			}

			public void setRunning(boolean run) 
			{
				running = run;
			}

			public boolean isRunning()
			{
				return running;
			}

			public void setInterval(int interval)
			{
				// The loop copies sleepTime at the start of each cycle, so a new value applies
				// after the current wait.
				sleepTime = interval;
				Core.logD(UPDATETAG,"set interval: "+String.valueOf(interval)+" ms");
			}

			@Override
			public void run()
			{
				Core.logD(UPDATETAG,"start loop");
				while (running)
				{
					// update
					GameSurfaceView.this.queueEvent(new Runnable() 
					{
						public void run() 
						{
							updateScreenInt();
						}
					});

					// synchronize sleeptime
					int sleeptime=sleepTime;
					try
					{
						// Example with 2500 ms: sleep 1000 (1500 left), sleep 1000 (500 left),
						// then sleep 500; running is checked after each full chunk.
						while(sleeptime>MAX_SLEEP_TIME)
						{
							// run multible loops
							sleeptime-=MAX_SLEEP_TIME;
							Thread.sleep(MAX_SLEEP_TIME);

							// don't sleep if shutdown is running
							if (!running) break;
						}
						// An interval of 0 or less skips sleeping, so updates are queued back to
						// back.
						if (sleeptime>0 && running)
						{
							Thread.sleep(sleeptime);
						}
					} 
					catch (InterruptedException ex)
					{}
				}
				Core.logD(UPDATETAG,"exit loop");
			}
		};

		public void updateScreen()
		{
			try
			{
				// Acts only in on-demand mode and for intervals over 100 ms; updateScreenInt below
				// skips the interval test.
				if (!m_useLoop && m_updateIntervall>MIN_UPDATE_INTERVAL) 
					requestRender() ;
			}
			catch (Exception e)
			{}
		}

		public void updateScreenInt()
		{
			try
			{
				if (!m_useLoop) 
					requestRender() ;
			}
			catch (Exception e)
			{}
		}

		/**
		 * Start Update- thread
		 */
		public void startUpdateThread()
		{
			// At most one update thread; a second call while one exists does nothing.
			if (m_updateThread!= null) return;
			Core.log(UPDATETAG,"start");
			try
			{
				m_updateThread= new UpdateThread();
				m_updateThread.setRunning(true);
				m_updateThread.setInterval(m_updateIntervall);
				m_updateThread.start();
			}
			catch (Exception e)
			{
				Core.logE(UPDATETAG,"can not use the render loop. Switch to continuously mode.");
				// If the thread cannot start, rendering falls back to continuous mode.
				useRenderLoop(true);
			}
		}

		/**
		 * Shutdown Update- thread
		 */
		public void stopUpdateThread() 
		{
			if (m_updateThread== null) return;
			// The flag is cleared before joining, so the loop exits after its current sleep chunk.
			// join is retried on interrupt, so the caller may block for up to about a second.
			this.m_updateThread.setRunning(false);
			if (m_updateThread!= null) 
			{
				boolean retry= true;
				while(retry) 
				{
					try
					{
						m_updateThread.join();
						retry= false;
					} 
					catch (InterruptedException e) 
					{
						// try again and again
					}
				}
			}
			m_updateThread= null;
		}

		public void setInterval(int interval)
		{
			// Stored for the next startUpdateThread and passed on to a running thread.
			m_updateIntervall=interval;
			if (m_updateThread != null) m_updateThread.setInterval(interval);
		}
}
