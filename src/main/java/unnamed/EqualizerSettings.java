/*
 * Converts equalizer gains stored in Options to and from integer slider levels from 0 to 100,
 * where level 50 equals gain 1.0. The preamp gain and the fields eqBand1 to eqBandN are read and
 * written through reflection. The constructor loads the current gains into bandLevels and
 * preampLevel, and the setters write new levels back. The band count depends on the Options mode
 * flags, so arrays must be sized with getBandCount under the same mode. The static apply methods
 * save settings and then switch on one player effect.
 */
package unnamed;

import android.content.Context;

import com.gardatro.components.options.Options;

public class EqualizerSettings
{
	/**
	 * Holds one level from 0 to 100 per band; setLevels replaces the whole array.
	 */
	int[] bandLevels;

	public int preampLevel;

	public static String[] sixBandLabels =
	{
		"60 Hz", "120 Hz", "230 Hz", "910 Hz", "3 600 Hz", "14 000 Hz"
	};

	public static String[] tenBandLabels =
	{
		"60 Hz",  "170 Hz", "310 Hz", "600 Hz", "1 kHz",
		"3 kHz", "6 kHz",  "12 kHz", "14 kHz", "16 kHz"
	};

	public static String[] eighteenBandLabels =
	{
		"55 Hz",    "77 Hz",    "110 Hz",   "156 Hz",   "220 Hz",  "311 Hz",
		"440 Hz",   "622 Hz",   "880 Hz",   "1.2 kHz",  "1.8 kHz", "2.5 kHz",
		"3.5 kHz", "5 kHz",    "7 kHz",    "10 kHz",   "14 kHz",  "20 kHz"
	};

	public static void applyPlayerModeOne(Context context)
	{
		OptionsStore.saveSettings(context);
		PlayerServiceClient.activateEqualizer();
	}

	public static void applyPlayerModeTwo(Context context)
	{
		OptionsStore.saveSettings(context);
		PlayerServiceClient.activateBassBoost();
	}

	public static void applyPlayerModeThree(Context context)
	{
		OptionsStore.saveSettings(context);
		PlayerServiceClient.activateVirtualizer();
	}

	public EqualizerSettings()
	{
		// If reading the bands fails, readBandGains returns null and setLevels falls back to gain
		// 1.0, which is level 50, for every band.
		setLevels(readPreampGain(), readBandGains());
	}

	public void setLevels(float preampGain, float[] gains)
	{
		if (gains == null)
		{
			gains = defaultGains();
		}

		bandLevels = null;
		bandLevels = new int[getBandCount()];

		// gains must hold at least getBandCount entries; defaultGains and readBandGains are both
		// sized by that same count.
		for (int i = 0; i < getBandCount(); i++) bandLevels[i] = gainToPreampLevel(gains[i]);

		preampLevel = gainToPreampLevel(preampGain);
	}

	public void setBandLevels(int[] levels)
	{
		// Extra levels are ignored, and missing bands are reset to level 50 and gain 1.0. For
		// example, with 10 bands and 6 levels, bands 7 to 10 become 50. bandLevels must already
		// have getBandCount entries, as setLevels makes it.
		final int length = Math.min(getBandCount(), levels.length);

		float[] bandGains = new float[getBandCount()];

		for (int i = 0; i < length; i++)
		{
			bandGains[i] = levelToGain(levels[i]);
			bandLevels[i] = levels[i];
		}

		for (int i = length; i < getBandCount(); i++)
		{
			bandGains[i] = 1.0f;
			bandLevels[i] = 50;
		}

		applyBandGains(bandGains);
	}

	public void setPreampLevel(int level)
	{
		preampLevel = level;
		applyPreampGain(levelToGain(level));
	}

	private void applyBandGains(float[] bandSensitiveValues)
	{
		for (int i = 0; i < getBandCount(); i++)
		{
			try
			{
				// Band i is stored in the static field eqBand(i+1). A missing field is only
				// logged, that band is skipped, and the remaining bands are still written.
				Options.class.getField("eqBand" + (i + 1)).setFloat(Options.class, bandSensitiveValues[i]);
			}
			catch (NoSuchFieldException nsfe)
			{
				ExceptionLogger.logException(nsfe);
			}
			catch (IllegalAccessException iae)
			{
				ExceptionLogger.logException(iae);
			}
		}
	}

	private void applyPreampGain(float preampValue)
	{
		try
		{
			Options.class.getField("preAmp").setFloat(Options.class, preampValue);
		}
		catch (NoSuchFieldException nsfe)
		{
			ExceptionLogger.logException(nsfe);
		}
		catch (IllegalAccessException iae)
		{
			ExceptionLogger.logException(iae);
		}
	}

	public static float[] readBandGains()
	{
		float[] gains = new float[getBandCount()];

		try
		{
			for (int i = 0; i < getBandCount(); i++)
			{
				// A single failing field discards all gains and returns null, so callers fall back
				// to defaults instead of mixing values.
				gains[i] = Options.class.getField("eqBand" + (i + 1)).getFloat(Options.class);
			}
		}
		catch (NoSuchFieldException nsfe)
		{
			ExceptionLogger.logException(nsfe);
			gains = null;
		}
		catch (IllegalAccessException iae)
		{
			ExceptionLogger.logException(iae);
			gains = null;
		}

		return gains;
	}

	public static float readPreampGain()
	{
		// The value 1.0 (level 50) is returned if the field lookup fails.
		float gain = 1.0f;

		try
		{
			gain = Options.class.getField("preAmp").getFloat(Options.class);
		}
		catch (NoSuchFieldException nsfe)
		{
			ExceptionLogger.logException(nsfe);
		}
		catch (IllegalAccessException iae)
		{
			ExceptionLogger.logException(iae);
		}

		return gain;
	}

	private static int gainToPreampLevel(float gain)
	{
		// Piecewise linear mapping: gain at or below 0 gives 0, 0 to 1 gives 0 to 50, 1 to 2 gives
		// 50 to 100, and above 2 gives 100. For example, 1.5 gives 0.5*50+50 = 75, and 0.33 gives
		// 16 after truncation.
		return
		(gain <= 0.0f) ? (0) :

		    (gain > 2.0f) ? (100) :

		        (gain <= 1.0f) ? ((int) (50.0f * gain)) :

		            (int) (((((gain-1)/1)*50.0f) + 50.0f));
	}

	public static float levelToGain(int level)
	{
		// Inverse of gainToPreampLevel. Level 75 gives 1 + 25/50 = 1.5 and level 20 gives 0.4. A
		// round trip can lose a fraction, because the forward mapping truncates.
		return
			(level <= 0) ? (0.0f) :

				(level > 100) ? (2.0f) :

					(level <= 50) ? (((float)level)/50.0f) :

						(1.0f + (((float)level) - 50.0f)/50.0f * 1.0f);
	}

	public float[] defaultGains()
	{
		float[] gains = new float[getBandCount()];
		
		for (int i = 0; i < getBandCount(); i++) gains[i] = 1.0f;
		
		return gains;
	}

	public int[] getBandLevels() { return bandLevels; }

	public static int getBandCount()
	{
		// The count is 5 outside experimental mode, 10 when the mode is "mpg123", and otherwise
		// Options.equalizerBandsNumber.
		return (!Options.useExperimentalPlayerMode) ? 5
				: Options.equalizerMode.equals("mpg123") ? 10
				: Options.equalizerBandsNumber;
	}
}
