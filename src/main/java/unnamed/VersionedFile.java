package unnamed;

import android.content.Context;

import java.io.File;

public class VersionedFile
{
	public final int version;
	public final String rawPath;
	public final String filePath;

	public VersionedFile(int version, String rawPath)
	{
		this.version = version;
		this.rawPath = rawPath;
		// resolvePath runs during construction, so an override cannot rely on subclass fields.
		this.filePath = resolvePath(rawPath);
	}

	public void writeIfOutdated(Context context)
	{
		File file = new File(filePath);

		try {
			// Copies when the file is missing or the stored version is older than the latest. Both
			// return 1 here, so only a missing file triggers a copy.
			if (!file.exists() || isOutdated(context)) {
				FileUtils.copyRawResource(file, version, context);
			}
		} catch (Exception e) {
			ExceptionLogger.logException(e);
		}
	}

	private boolean isOutdated(Context context)
	{
		return getStoredVersion(context) < getLatestVersion();
	}

	public int getLatestVersion()
	{
		return 1;
	}

	public int getStoredVersion(Context context)
	{
		return 1;
	}

	public String resolvePath(String rawPath)
	{
		return rawPath;
	}

}
