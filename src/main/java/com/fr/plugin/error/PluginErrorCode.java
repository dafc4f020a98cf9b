/*
 * Enumerates plugin operation outcomes, each bound to a fixed integer code. toString yields that
 * number as text while getDescription yields the constant's own name, so None prints as "0" but
 * describes as "None".
 */
package com.fr.plugin.error;

public enum PluginErrorCode {

	/**
	 * Codes are explicit and not contiguous, since 4, 7 to 12 and 23 are unused, so callers must
	 * use getCode rather than ordinal().
	 */
	None(0),
	BeyondSystem(1),
	BelowSystem(2),
	ResourceConflict(3),
    ReadXmlError(5),
	FindNoPlugin(6),
    InitInstanceError(13),
	DependenceServiceNotStarted(14),
	InvalidBBSCode(15),
	NetworkAnomaly(16),
	NoInstallPackageFound(17),
	PluginAlreadyForbidden(18),
	PluginAlreadyEnabled(19),
	PluginRunningError(20),
	InvalidInstallZip(21),
	DownloadDependFileFailed(22),
	InnerError(24),
	LockOfDependenceFile(25),
	RemoteServiceNotStarted(26),
	NeedDealWithPluginDependency(27),
	UnzipFileError(28),
	CycleDependencyFound(29),
	NeedUninstallDependingPluginFirst(30),
	UpdateParameterError(31),
	WrongPluginMarker(32),
	OperationNotSupport(33),
	NotPluginInstallPackage(34),
	NoPluginToUpdate(35),
	HasNewerPluginWhenUpdate(36),
	HasLowerPluginWhenInstall(37),
	HasHigherPluginWhenInstall(38),
	PluginAlreadyRunning(39),
	InvalidLevel(40),
	UnexpectedError(41),
	PluginAlreadyInstalled(42),
	InvalidPluginFolder(43),
	CopyLicenseFileFailed(44),
	PreTaskRunFailed(45),
	InitClassesError(46),
	AuthenticationFailed(47),
	JustConvertToNewStructure(48),
	LockOfFunctionRecorder(49),
	EnvNotSupport(50),
	MultiLicenseEntry(51),
	PluginNotInstalled(52),
	NeedRunDependingPluginFirst(53),
	FrozenState(54);


	private final int errorCode;

	private PluginErrorCode(int code) {
		errorCode = code;
	}

	public int getCode() {
		return errorCode;
	}

	public String toString() {
		return String.valueOf(errorCode);
	}

	/**
	 * Enum.toString returns the constant name, but this class overrides it, so super.toString() is
	 * the way to reach the name here.
	 */
	public String getDescription() {
		return super.toString();
	}
}
