package shelby.updateService.client.updateUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mustang.util.VersionKit;

import org.junit.Test;

public class UpdateRulesTest
{
	@Test
	public void recordParsesAndSavesBackUnchanged()
	{
		UpdateUnit unit = new UpdateUnit("sub/a.txt,6,90569dfd20790019d5e815cc2577f42a,m");
		assertEquals("sub/a.txt", unit.getFileName());
		assertEquals(6, unit.getLength());
		assertEquals('m', unit.getOperate());
		assertFalse(unit.isFinish());
		unit.setFinish(true);
		UpdateUnit back = new UpdateUnit(unit.save());
		assertEquals(6, back.getLength());
		assertEquals("90569dfd20790019d5e815cc2577f42a", back.getMd5());
		assertTrue(back.isFinish());
	}

	@Test
	public void versionsCompareByNumberNotText()
	{
		assertEquals(1, VersionKit.versionCompara("10.0", "2.0"));
		assertEquals(1, VersionKit.versionCompara("1.10", "1.9"));
		assertEquals(-1, VersionKit.versionCompara("1.0", "1.0.1"));
		assertEquals(0, VersionKit.versionCompara("1.2.0", "1.2"));
		assertEquals(Integer.MAX_VALUE, VersionKit.versionCompara("1.x", "1.0"));
		assertFalse(VersionKit.checkFormat("1"));
	}
}
