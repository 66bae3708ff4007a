/*
 * Reads the R.java source as text and walks its nested classes and int fields with one regex. For
 * each name the packaged resources define, it checks that the packaged resource resolves to the
 * same number, and it skips names the resources lack. It then inflates the launcher layout by the
 * ids found along the way and checks the text of its name view, which proves the ids point at the
 * right resources.
 */
package fenlelin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The packaged resources keep the ids of the checked-in fenlelin/app/R.java (res/values/public.xml),
 * so the numeric ids in the code and the names looked up by reflection find the same resource.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesPinnedTest {

	@Test
	public void definedResourcesKeepTheCheckedInIds() throws Exception {
		String src = new String(Files.readAllBytes(Paths.get("src/main/java/fenlelin/app/R.java")), "UTF-8");
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Group 1 is a class name, which sets the resource type for the fields after it. Groups 2
		// and 3 are a field's name and value. Only decimal literals match.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+) = (\\d+);").matcher(src);
		String type = null;
		int layout = 0, name = 0, found = 0;
		while (m.find()) {
			if (m.group(1) != null) { type = m.group(1); continue; }
			int id = res.getIdentifier(m.group(2), type, "fenlelin.app");
			if (id == 0) continue;
			found++;
			assertEquals(type + "." + m.group(2), Integer.parseInt(m.group(3)), id);
			if (type.equals("layout") && m.group(2).equals("launcher")) layout = id;
			if (type.equals("id") && m.group(2).equals("launcher_name")) name = id;
		}
		// Fails if the pattern or the package name matched almost nothing, which would otherwise
		// let the loop pass with no checks.
		assertTrue(found > 100);

		View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
		assertEquals("Fenlelin", ((TextView) v.findViewById(name)).getText().toString());
	}
}
