package android.support.v4.d;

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

/** job 27: the inflater factory and the view helpers */
@RunWith(RobolectricTestRunner.class)
public class KitSupportTest {
	/** inflates the about layout with the factory of impl; one mark a view: p with a parent, - without */
	String inflate(Activity act, a.a_2 impl) {
		LayoutInflater inf = LayoutInflater.from(act).cloneInContext(act);
		StringBuilder s = new StringBuilder();
		impl.a(inf, (parent, name, ctx, attrs) -> {
			s.append(parent != null ? "p" : "-");
			return name.equals("ImageView") ? new TextView(ctx, attrs) : null;
		});
		View about = inf.inflate(R.layout.as_about, null);
		assertTrue(about.findViewById(R.id.about_icon) instanceof TextView);
		return s.toString();
	}

	@Test
	public void factoryAndViewHelpersInTheApp() {
		GameHost host = GameHost.launch(App.class);
		assertTrue(inflate(host.activity, a::a).startsWith("-ppp"));
		View loose = new View(host.activity);
		assertTrue(f.h(host.core.m_view));
		assertFalse(f.h(loose));
		f.a(loose, View.LAYER_TYPE_SOFTWARE, null);
		assertEquals(View.LAYER_TYPE_SOFTWARE, f.f(loose));
		f.a(loose, false);
		assertFalse(loose.isSaveFromParentEnabled());
		assertTrue(f.g(loose));
	}

	/** below API 11 the factory gets no parent; the baseline helpers use the window token */
	@Test
	public void olderLevels() {
		GameHost host = GameHost.launch(App.class);
		assertFalse(inflate(host.activity, new a.b()).contains("p"));
		assertTrue(inflate(host.activity, new a.c()).startsWith("-p"));
		f.b base = new f.b();
		View loose = new View(host.activity);
		assertTrue(base.h(host.core.m_view));
		assertFalse(base.h(loose));
		assertEquals(0, base.f(loose));
		assertTrue(base.g(loose));
	}
}
