/*
 * Shows modal prompts, each driven by its own WorkerThread. A factory method builds a screen,
 * creates a task with a kind code and waits for its thread to start. run swaps the display to that
 * screen under a shared lock and polls until the task is marked finished. It then passes the
 * result to the callback, waits until it is the top task again, and restores the previous screen.
 * Static fields hold the top task, the idle spinner count and the overlay pattern used by paint.
 */
package com.jalrorel.sdk.android;

public class WorkerThread
	extends Thread
		implements Refreshable, ChannelListener, AppHandler
{

	public WorkerThread(Effect host)
	{
		this(host, 0, null, null, null, null);
	}

	private WorkerThread(Effect host, int kind, AbstractChannel target, Button[] params, Object payload, ResultCallback callback)
	{
		// Fields are set only with a non-null host and either kind 0, 5 or 7 or a target;
		// otherwise kind stays 0 and run returns at once.
		if (host != null)
		{
			if (kind == 0 || kind == 5 ||
					kind == 7 || target != null)
			{
				this.host = host;
				
				this.kind = kind;
				this.target = target;
				if (this.target != null)
					this.target.setListener(this);
				
				this.params = params;
				
				this.payload = payload;
				this.callback = callback;
			}
		}

		// Uses the argument, not the field, so an idle task raises the spinner count even when
		// host is null.
		if (kind == 7)
		{
			overlayCount ++;
		}
	}

	/**
	 * Returns once run has set started, just before it takes the lock and swaps the screen; polls
	 * every 5 ms.
	 */
	private void startAndWait()
	{
		start();
		Thread.yield();
		while (!started)
			Assets.sleep(5L);
	}

	@Override
	public Refreshable startTask(int a, int b, int c, int d, int e, ResultCallback ra, ResultCallback rb)
	{
		return null;
	}

	@Override
	public Refreshable startTaskWithItems(int a, TaskItem[] b, ResultCallback c)
	{
		return null;
	}

	@Override
	public Refreshable startSession(NamedValue t, NamedValue st, TextFieldSpec[] fi, CommandSpec ok, CommandSpec cn, ResultCallback r)
	{
		// Builds a form with the title, an optional subtitle and one Form per field spec in order;
		// the specs array becomes the payload that onResult validates and fills.
		String title = t == null ? null : t.label;
		String subtitle = st == null ? null : st.label;
		ItemList ts = new ItemList(title);

		if (subtitle != null)
		{
			ItemBase tst = new TextItem(null, subtitle);
			ts.addItem(tst);
		}
		if (fi != null && fi.length > 0)
		{
			int fMask = 0;
			for (int i = 0; i < fi.length; i++)
			{
				// Every field starts from the same base mask. Non-editable adds 0x00020000 and
				// password adds 0x00010000, so a read-only password field gets 0x000F0000.
				fMask = 0x000C0000;
				fMask |= (fi[i].editable ? 0 : 0x00020000);
				fMask |= (fi[i].password ? 0x00010000 : 0);
				Form editor = new Form(fi[i].label, fi[i].text, fi[i].maxSize, fMask);
				editor.setLayout(2049);
				ts.addItem(editor);
			}
		}

		// OK takes slot 0 with id 1, and cancel takes the last slot with id 2 and type 3, which
		// run and onResult treat as giving no value.
		int bCount = 0;
		if (ok != null) bCount ++;
		if (cn != null) bCount ++;
		Button[] bArr = null;
		if (bCount > 0) bArr = new Button[bCount];
		
		if (bArr != null)
		{
			if (ok != null) bArr[0] = new Button(ok.label, 4, 1);
			if (cn != null) bArr[ bArr.length - 1] = new Button(cn.label, 3, 2);
			for (int i = 0; i < bArr.length; i++)
				ts.addCommand(bArr[i]);
		}

		WorkerThread rtt = new WorkerThread(host, 3, ts, bArr, fi, r);
		rtt.startAndWait();
		return rtt;
	}

	@Override
	public Refreshable startSequence(NamedValue t, NamedValue st, CommandSpec[] ok, int rightIndex, ResultCallback r)
	{
		// With buttons, an Alert gets ids 1..n, with type 3 at rightIndex and 4 elsewhere. Without
		// buttons, a plain list is shown, and refresh on the returned task ends it.
		String title = t == null ? null : t.label;
		String subtitle = st == null ? null : st.label;

		ContainerBase ts = null;
		Button[] bArr = null;
		if (ok != null && ok.length > 0)
		{
			Alert cs = new Alert(title, subtitle, null, null);
			cs.setMode(-2);
			ts = cs;

			bArr = new Button[ok.length];
			for (int i = 0; i < ok.length; i++)
			{
				// onResult reports id - 1, so pressing the third button yields 2.
				bArr[i] = new Button(ok[i].label,
						i == rightIndex ? 3 : 4,
						i + 1);
				cs.addCommand(bArr[i]);
			}
		}
		else
		{
			ItemList xs = new ItemList(title);
			ts = xs;
			if (subtitle != null)
			{
				ItemBase tst = new TextItem(null, subtitle);
				xs.addItem(tst);
			}
		}

		WorkerThread rtt = new WorkerThread(host, 1, ts, bArr, null, r);
		rtt.startAndWait();
		return rtt;
	}

	public Refreshable startSequenceAuto(NamedValue t, NamedValue st, CommandSpec[] cb, ResultCallback r)
	{
		// A single button counts as the right-hand one (index 0); with several, -1 matches none,
		// so no button gets type 3.
		return startSequence(t, st, cb, (cb != null && cb.length == 1) ? 0 : -1, r);
	}

	@Override
	public Refreshable startChoice(NamedValue t, NamedValue st, CommandSpec[] cb, boolean multi, CommandSpec ok, CommandSpec cn, ResultCallback r)
	{
		// Single choice uses OptionGroup mode 2 and multiple choice mode 1, with the first entry
		// preselected; the group is the payload onResult reads.
		String title = t == null ? null : t.label;
		String subtitle = st == null ? null : st.label;

		ItemList ts = new ItemList(title);

		if (subtitle != null)
		{
			ItemBase tst = new TextItem(null, subtitle);
			ts.addItem(tst);
		}

		OptionGroup el = null;
		if (cb != null && cb.length > 0)
		{
			el = new OptionGroup(null, multi ? 1 : 2);
			ts.addItem(el);
			for (int i = 0; i < cb.length; i++)
			{
				el.append(cb[i].label, null);
			}
			
			if (multi)
			{
				el.setSelected(0, true);
			}
		}

		int bCount = 0;
		if (ok != null) bCount ++;
		if (cn != null) bCount ++;
		Button[] bArr = null;
		if (bCount > 0) bArr = new Button[bCount];

		if (bArr != null)
		{
			if (ok != null) bArr[0] = new Button(ok.label, 4, 1);
			if (cn != null) bArr[ bArr.length - 1] = new Button(cn.label, 3, 2);
			for (int i = 0; i < bArr.length; i++)
				ts.addCommand(bArr[i]);
		}

		WorkerThread rtt = new WorkerThread(host, 2, ts, bArr, el, r);
		rtt.startAndWait();
		return rtt;
	}

	@Override
	public Refreshable startIdle(NamedValue title, ResultCallback r)
	{
		// Never started: the constructor raises the spinner count, and refresh on the returned
		// task lowers it and calls back with null.
		return new WorkerThread(host, 7, null, null, null, r);
	}
	
	@Override
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void paint(AbstractGraphics g)
	{
		if (g != null)
		{
			if (showOverlay)
				try
				{
					// The 10x10 translucent pattern is built once and shared by every instance.
					if (bgPattern == null)
					{
						final int w = 10;
						final int h = 10;
						int[] data = new int[w * h];
						final int color = 0x70000000;
						for (int i = 0; i < data.length; i++)
						{
							data[i] = color;
						}
						bgPattern = Image.createRGBImage(data, w, h, true);
					}

					// tile the translucent pattern over the whole area
					for (int y = 0; y <= this.height + 1; y += bgPattern.getHeight())
					{
						for (int x = 0; x <= this.width + 1; x += bgPattern.getWidth())
						{
							// The loops run to width + 1 and height + 1 inclusive, so edge tiles
							// are covered; e.g. width 25 draws at x 0, 10 and 20.
							g.drawImage(bgPattern, x, y, BitmapGraphics.TOP | BitmapGraphics.LEFT);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			// Shown while the idle count is positive: two opposite 42-degree wedges move 18
			// degrees per paint, so the spin speed follows the repaint rate.
			if (overlayCount > 0)
				try
				{
					// e.g. 480x800 gives size 24 and a 48-pixel arc box whose corner sits at the
					// centre (240, 400).
					int size = Math.min(width, height) / 20;
					int x = this.width / 2;
					int y = this.height / 2;
					g.setColor(0xffffff);
					g.setClip(0, 0, this.width, this.height);
					g.fillArc(x, y, size<<1, size<<1, -angle, 42);
					g.fillArc(x, y, size<<1, size<<1, -angle + 180, 42);
					angle += 18;
					// Keeps angle in 0..359; e.g. 342 + 18 = 360 wraps to 0.
					if (angle > 359) angle %= 360;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
		}
	}

	@Override
	public void onResult(Button src, AbstractChannel target)
	{
		try
		{
			// Each branch stores a result, then calls refresh to end run's loop; an exception is
			// printed and leaves the task open.
			handling:
			switch (kind)
			{
			case 1:	//selectIndex
				result = new Integer(src.getId() - 1/*button ids count from 1*/);
				
				refresh();
				break;
	
			case 2:	//selectMultipleIndices
				// A type-3 button leaves result null. Otherwise a single selection gives an
				// Integer, and a negative index gives one boolean per entry instead.
				if (src.getType() != 3)
				{
				OptionGroup el = (OptionGroup) payload;
				if (el != null)
				{
					int res = el.getSelectedIndex();
					if (res >= 0)
						result = new Integer(res);
					else
					{
						boolean[] bl = new boolean[el.size()];
						el.getSelectedFlags(bl);
						result = bl;
					}
				}
				}
				
				refresh();
				break;
	
			case 3:	//requestText
				if (src.getType() != 3)
				{
				// The j-th Form in the list belongs to ts[j]; other items, such as the subtitle,
				// are skipped.
				TextFieldSpec[] ts = (TextFieldSpec[]) payload;
				ItemList il = (ItemList) this.target;
				if (ts != null && ts.length > 0 && il != null)
				{
					//validate filters
					Form ef = null;
					int cnt = il.getChildCount();
					int tsc = ts.length;
					// First pass only validates; the first failure shows an error alert and leaves
					// without refresh, so the form stays open for correction.
					for (int i = 0, j = 0; i < cnt && j < tsc; i++)
					{
						ItemBase et = il.getItem(i);
						if (et instanceof Form)
						{
							ef = (Form) et;
							String res = ef.getText();
							int ci = j ++;
							TextFieldSpec tt = ts[ci];
							if (tt.allowedChars != null)
							{
								boolean nvalid = false;
								// Every character must occur in allowedChars; e.g. "0123456789"
								// rejects "12a" at the 'a'.
								for (int k = 0; k < res.length(); k++)
								{
									String ich = "" + res.charAt(k);
									int fpos = tt.allowedChars.indexOf(ich);
									if (fpos < 0)
									{
										nvalid = true;
										break;
									}
								}
								if (nvalid)
								{
									String msg = LocalizedStrings.getString(LocalizedStrings.errorTitle) + ": " + (tt.label == null ? "" : tt.label);
									startSequenceAuto(new NamedValue(LocalizedStrings.getString(LocalizedStrings.errorTitle)), new NamedValue(msg), new CommandSpec[] { new CommandSpec(LocalizedStrings.getString(LocalizedStrings.okLabel), null, null, null) }, null);
									break handling;
								}
							}
							if (tt.validator != null)
							{
								String msg = tt.validator.validate(res);
								// Any non-null message fails the field; an empty one fails it
								// without an alert.
								if (msg != null)
								{
									if (msg.length() > 0)
									{
										msg = LocalizedStrings.getString(LocalizedStrings.errorTitle) + ": " + (tt.label == null ? "" : tt.label) + " (" + msg + ")";
										startSequenceAuto
											(	new NamedValue(LocalizedStrings.getString(LocalizedStrings.errorTitle)),
												new NamedValue(msg),
												new CommandSpec[] { new CommandSpec(LocalizedStrings.getString(LocalizedStrings.okLabel), null, null, null) },
												null
											);
									}
									break handling;
								}
							}
							ef = null;
						}
					}
	
					// Reached only when every field passed; the specs filled with the typed texts
					// become the result.
					for (int i = 0, j = 0; i < cnt && j < tsc; i++)
					{
						ItemBase et = il.getItem(i);
						if (et instanceof Form)
						{
							ef = (Form) et;
							String res = ef.getText();
							int ci = j ++;
							TextFieldSpec tt = ts[ci];
							tt.text = res;
						}
					}
	
					result = ts;
				}
				}
				
				refresh();
				break;
	
			case 6:
				result = payload;
	
				refresh();
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setOverlay(boolean on)
	{
		this.showOverlay = on;
	}

	@Override
	public boolean isBusy()
	{
		// Busy while any prompt is the top task, a slot is active or this instance's overlay is
		// on.
		return activeTask != null || activeSlot >= 0 || showOverlay;
	}

	@Override
	public boolean handlePointer(int type, int x, int y)
	{
		try
		{
			// With an active slot, only points inside clipBounds (x in [0]..[1], y in [2]..[3])
			// are consumed. Otherwise, points are consumed while busy unless the top task is kind
			// 5; a null top task makes this return false.
			return activeSlot >= 0 ? ((x >= clipBounds[0] && x <= clipBounds[1] && y >= clipBounds[2] && y <= clipBounds[3])) : (isBusy() && activeTask.kind != 5);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public boolean isReady()
	{
		return false;
	}

	@Override
	public boolean handleKey(int type, int keyCode)
	{
		// Only the host instance reacts: key type 1 with code 7 flags the top task, whose run loop
		// then acts on its type-3 button.
		if (kind == 0 && activeTask != null)
		{
			if (type == 1 && keyCode == 7)
			{
				try
				{
					activeTask.refreshRequested = true;
					return true;
				}
				catch (Exception ignore) {}
			}
		}
		
		return false;
	}

	@Override
	public boolean isDone()
	{
		return false;
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public boolean isOverlayOn()
	{
		return showOverlay;
	}
	
	@Override
	public void refresh()
	{
		// A non-host task is marked finished for run's next 20 ms poll. Kind 5 also clears the
		// shared slot state, and kind 7 lowers the spinner count on each call and calls back
		// itself.
		if (this.kind != 0)
			this.finished = true;

		if (kind == 5)
		{
			activeSlot = -1;
			pendingCallback = null;
			lastCallback = null;
		}
		else if (kind == 7)//idle
		{
			overlayCount --;
			if (callback != null)
				callback.onResult(null);
		}
	}

	@Override
	public void run()
	{
		if (!started)
		{
			// The host instance and tasks without a screen return here, leaving started false.
			if (kind == 0 || target == null)
				return;
			
			started = true;
			
			Display ctrl = Display.getInstance(host);

			AbstractChannel active = null;
			WorkerThread top = null;
			// Saves the current screen and top task, then installs its own; restoring both at the
			// end gives nested prompts stack order.
			synchronized(lock)
			{
				active = ctrl.getChannel();
				top = activeTask;
				
				ctrl.setChannel(target);
				activeTask = this;
				Thread.yield();
			}

			while (!finished)
			{
				if (refreshRequested)
				{
					//validate triggered buttons/items
					switch (kind)
					{
					case 1:	//selectIndex
					case 2:	//selectMultipleIndices
					case 3:	//requestText
					case 6:
						{
							// For a flagged key press, kind 1 records the type-3 button's index
							// and other kinds get null.
							if (params != null)
								for (int i = 0; i < params.length; i++)
								if (params[i] != null && params[i].getType() == 3)
								{
									if (kind == 1)
										result = new Integer(i);
									else result = null;
										
									refresh();
								}
						}
						break;
					default: break;
					}

					refreshRequested = false;
				}
				Assets.sleep(20L);
			}

			// The callback runs on this worker thread, before the previous screen returns.
			if (callback != null)
				callback.onResult(result);

			// a task started later restores first; the lock is left free for it meanwhile
			while (activeTask != this)
			{
				Assets.sleep(15L);
			}
			synchronized(lock)
			{
				ctrl.setChannel(active);
				activeTask = top;
			}
		}
	}

	private static final Object lock = new Object();
	private static volatile WorkerThread activeTask = null;
	private static Image bgPattern = null;
	private static int overlayCount = 0;
	private static final int[] clipBounds = new int[] { 0, 0, 0, 0 };
	private static int activeSlot = -1;
	private static ResultCallback lastCallback = null;
	private static ResultCallback pendingCallback = null;
	private Effect host = null;
	/**
	 * 0 for the host instance; the factories use 1 for sequences, 2 for choices, 3 for text forms
	 * and 7 for idle.
	 */
	private int kind = 0;
	private AbstractChannel target = null;
	private Button[] params = null;
	private Object payload = null;
	private ResultCallback callback = null;
	private volatile boolean started = false;
	private volatile boolean finished = false;
	private boolean refreshRequested = false;
	private Object result = null;
	private int width = 0;
	private int height = 0;
	private boolean showOverlay = false;
	private int angle = 0;

}
