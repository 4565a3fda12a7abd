/*
 * Holds the name, postal address, phone number and email of a customer as plain strings, each read
 * and written through its own getter and setter pair. No setter checks or trims its argument, so
 * null, empty or any other string is stored as given, and every field stays null until its setter
 * is called.
 */
package dev.entities;

/**
 * The customer a license is delivered to.
 */
public class Customer
{
	/**
	 * Protected, so subclasses can read and write these fields directly without going through the
	 * setters.
	 */
	protected String fFirstName;
	protected String fLastName;
	protected String fAddress;
	protected String fCity;
	protected String fCountry;
	protected String fState;
	protected String fZip;
	protected String fPhone;
	protected String fEmail;

	public String getFirstName()
	{
		return fFirstName;
	}

	public void setFirstName(String aFirstName)
	{
		fFirstName = aFirstName;
	}

	public String getLastName()
	{
		return fLastName;
	}

	public void setLastName(String aLastName)
	{
		fLastName = aLastName;
	}

	public String getAddress()
	{
		return fAddress;
	}

	public void setAddress(String anAddress)
	{
		fAddress = anAddress;
	}

	public String getCity()
	{
		return fCity;
	}

	public void setCity(String aCity)
	{
		fCity = aCity;
	}

	public String getCountry()
	{
		return fCountry;
	}

	public void setCountry(String aCountry)
	{
		fCountry = aCountry;
	}

	public String getState()
	{
		return fState;
	}

	public void setState(String aState)
	{
		fState = aState;
	}

	public String getZip()
	{
		return fZip;
	}

	public void setZip(String aZip)
	{
		fZip = aZip;
	}

	public String getPhone()
	{
		return fPhone;
	}

	public void setPhone(String aPhone)
	{
		fPhone = aPhone;
	}

	public String getEmail()
	{
		return fEmail;
	}

	public void setEmail(String anEmail)
	{
		fEmail = anEmail;
	}
}
