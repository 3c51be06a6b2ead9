/*
 * Plain mutable holder for a support request: twelve String fields, each read and written by its
 * own getter and setter, which store and return the reference with no checks, trimming or
 * defaults. The sender fills the fields it needs before handing the object on. Any field never set
 * reads back as null, so a consumer has to cope with null for each one.
 */
package com.fennenex.data;

/**
 * Support ticket filled by the support screen and sent by Zendesk.sendTicket.
 */
public class Ticket {
	
	private String subject;
	private String description;
	private String email;
	/**
	 * Like tipoIncidencia, idioma and servidor further down are free text; nothing in this class
	 * restricts them to a set of values.
	 */
	private String tipoIncidencia;
	private String deviceModel;
	/**
	 * Spelled with a lower-case uid, so its accessors are getDeviceuid and setDeviceuid; anything
	 * that looks fields up by bean-style names must use that spelling.
	 */
	private String deviceuid;
	private String deviceVersion;
	private String appVersion;
	private String managerName;
	private String managerId;
	private String idioma;
	private String servidor;
	
	/**
	 * Leaves every field null; the caller fills it through the setters.
	 */
	public Ticket() {
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTipoIncidencia() {
		return tipoIncidencia;
	}

	public void setTipoIncidencia(String tipoIncidencia) {
		this.tipoIncidencia = tipoIncidencia;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceuid() {
		return deviceuid;
	}

	public void setDeviceuid(String deviceuid) {
		this.deviceuid = deviceuid;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getManagerId() {
		return managerId;
	}

	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getServidor() {
		return servidor;
	}

	public void setServidor(String servidor) {
		this.servidor = servidor;
	}
}
