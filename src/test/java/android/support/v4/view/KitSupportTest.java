/*
 * Robolectric tests of the support-library shims against the launched App activity:
 * LayoutInflaterCompat's factory hook and ViewCompat's view helpers. Both tests inflate the about
 * layout through a cloned inflater. Its factory records, for each created view, whether it was
 * handed a parent. It also swaps ImageView for TextView, which proves the factory's return value
 * is used. The recorded marks are compared between the version-dispatching entry point and the
 * explicit base and V11 implementations.
 */
package android.support.v4.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bririmex.cubes.App;
import com.bririmex.engine.GameHost;
import com.bririmex.engine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** the inflater factory and the view helpers */
@RunWith(RobolectricTestRunner.class)
public class KitSupportTest {
	/** inflates the about layout with the factory of impl; one mark a view: p with a parent, - without */
	String inflate(Activity act, LayoutInflaterCompat.LayoutInflaterCompatImpl impl) {
		// Cloning gives a fresh inflater for the factory, because a LayoutInflater accepts a
		// factory only once and a second inflate on the shared one would fail.
		LayoutInflater inf = LayoutInflater.from(act).cloneInContext(act);
		StringBuilder s = new StringBuilder();
		impl.setFactory(inf, (parent, name, ctx, attrs) -> {
			s.append(parent != null ? "p" : "-");
			// Returning null lets the inflater build the view itself, so only ImageView is
			// replaced, and the about_icon check below detects it.
			return name.equals("ImageView") ? new TextView(ctx, attrs) : null;
		});
		View about = inf.inflate(R.layout.as_about, null);
		assertTrue(about.findViewById(R.id.about_icon) instanceof TextView);
		return s.toString();
	}

	@Test
	public void factoryAndViewHelpersInTheApp() {
		GameHost host = GameHost.launch(App.class);
		// The root is created without a parent and the next three views with one, so the
		// dispatching entry point passes parents through.
		assertTrue(inflate(host.activity, LayoutInflaterCompat::setFactory).startsWith("-ppp"));
		View loose = new View(host.activity);
		// The game's view sits in the activity window, while a view that was never added is not
		// attached.
		assertTrue(ViewCompat.isAttachedToWindow(host.core.m_view));
		assertFalse(ViewCompat.isAttachedToWindow(loose));
		ViewCompat.setLayerType(loose, View.LAYER_TYPE_SOFTWARE, null);
		assertEquals(View.LAYER_TYPE_SOFTWARE, ViewCompat.getLayerType(loose));
		ViewCompat.setSaveFromParentEnabled(loose, false);
		assertFalse(loose.isSaveFromParentEnabled());
		// A plain View reports overlapping rendering by default.
		assertTrue(ViewCompat.hasOverlappingRendering(loose));
	}

	/** below API 11 the factory gets no parent; the baseline helpers use the window token */
	@Test
	public void olderLevels() {
		GameHost host = GameHost.launch(App.class);
		// The base implementation never hands the factory a parent, so no mark is p.
		assertFalse(inflate(host.activity, new LayoutInflaterCompat.LayoutInflaterCompatImplBase()).contains("p"));
		assertTrue(inflate(host.activity, new LayoutInflaterCompat.LayoutInflaterCompatImplV11()).startsWith("-p"));
		ViewCompat.BaseViewCompatImpl base = new ViewCompat.BaseViewCompatImpl();
		View loose = new View(host.activity);
		assertTrue(base.isAttachedToWindow(host.core.m_view));
		assertFalse(base.isAttachedToWindow(loose));
		// The baseline helper answers 0, the value of View.LAYER_TYPE_NONE.
		assertEquals(0, base.getLayerType(loose));
		assertTrue(base.hasOverlappingRendering(loose));
	}
}
