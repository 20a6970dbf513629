package common.lib.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import syvolin.earth.com.TestUnit;

public class CommonUtilsTest {

	/**
	 * CommonUtils creates this by class name, with the public (int, CharSequence) constructor
	 * matching INITCLASS's arguments.
	 */
	public static class Listener implements IDateListener {
		public final int m_nCount;
		public final List<Object[]> m_oEvents = new ArrayList<Object[]>();

		public Listener(int nCount, CharSequence strName) {
			m_nCount = nCount;
		}

		@Override
		public void handleEvent(CommonEvent<? extends IDateListener> event) {
			m_oEvents.add(event.getObjs());
		}
	}

	private static final String LISTENER = Listener.class.getName();

	@After
	public void tearDown() {
		// Both instances are removed by name so that neither carries over into the next test.
		CommonUtils.sendCommand(CommonEvent.DESTCLASS, LISTENER);
		CommonUtils.sendCommand(CommonEvent.DESTCLASS, TestUnit.class.getName());
	}

	@Test
	public void theConsoleProgramCreatesItsListener() {
		PrintStream oOut = System.out;
		ByteArrayOutputStream oPrinted = new ByteArrayOutputStream();
		// Autoflush makes the captured text complete by the time it is read.
		System.setOut(new PrintStream(oPrinted, true));
		try {
			TestUnit.main(new String[0]);
		} finally {
			System.setOut(oOut);
		}
		assertEquals("初始化成功", oPrinted.toString().trim());
		assertTrue(CommonUtils.getIDate(TestUnit.class.getName()) instanceof TestUnit);
	}

	@Test
	public void aListenerIsCreatedUsedAndRemovedByName() {
		CommonUtils.sendCommand(CommonEvent.INITCLASS, LISTENER, 7, "name");
		Listener oListener = (Listener) CommonUtils.getIDate(LISTENER);
		assertEquals(7, oListener.m_nCount);
		// The arguments after the class name reach handleEvent through getObjs, with "pay" first.
		CommonUtils.sendCommand(CommonEvent.USEMETHOD, LISTENER, "pay", 6);
		assertEquals(1, oListener.m_oEvents.size());
		assertEquals("pay", oListener.m_oEvents.get(0)[0]);
		CommonUtils.sendCommand(CommonEvent.DESTCLASS, LISTENER);
		assertNull(CommonUtils.getIDate(LISTENER));
	}

	@Test
	public void aConstructorMismatchCreatesNothing() {
		// A long for the int, an int for the CharSequence and a missing argument each match no
		// constructor, so nothing is created.
		CommonUtils.sendCommand(CommonEvent.INITCLASS, LISTENER, 7L, "name");
		CommonUtils.sendCommand(CommonEvent.INITCLASS, LISTENER, 7, 8);
		CommonUtils.sendCommand(CommonEvent.INITCLASS, LISTENER, 7);
		assertNull(CommonUtils.getIDate(LISTENER));
	}
}
