/*
 * Builds a launcher configuration from a product's derived config, applies the GUI, encryption,
 * verbose and professional flags and an optional edition, then writes it with a
 * ProtectionLauncherConfigWriter. Listeners hear of the start, of any IOException, and of the
 * finish with a success flag. Adding or removing a listener replaces the listener Vector instead
 * of changing it, so each fire method iterates a stable snapshot.
 */
package com.jp.protection.priv;

import com.jp.protection.priv.pro.ProtectionLauncherConfigWriter;
import com.jp.protection.priv.products.Product;
import com.jp.protection.priv.products.ProductEdition;
import com.jp.protection.priv.products.ProductUtils;
import com.jp.protection.priv.products.ProtectionLauncherBuildConfig;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ProtectionLauncherConfigBuilder {

	protected Product fProduct;
	
	public ProtectionLauncherConfigBuilder(Product aProduct,
			boolean aProfessionalEdition) {
		fProduct = aProduct;
		fProfessionalEdition = aProfessionalEdition;
	}

	public Product getProduct() {
		return fProduct;
	}

	/**
	 * Listeners get buildStarted first and buildFinished last. buildFinished is called from
	 * finally, so it fires even when an exception escapes, and an IOException is also reported
	 * through fireOnError before being rethrown. A non-null aTarget overrides the build config's
	 * target name.
	 */
	public void build(ProtectionLauncherBuildConfig aBuildConfig, String aTarget) throws IOException
    {
		boolean isSuccess = false;
		fireBuildStarted(aBuildConfig);
		try
		{
			ProtectionLauncherConfig launcherConfig = ProductUtils.getProtectionLauncherConfig(fProduct);
			launcherConfig.setGUI(aBuildConfig.isGUI());
			launcherConfig.setUseEncryption(aBuildConfig.isEncrypt());
			launcherConfig.setVerbose(aBuildConfig.isVerbose());
			launcherConfig.setProfessional(isProfessionalEdition());
			// The edition is replaced only when the derived config already has one and the
			// requested edition ID exists in the product. An unknown ID keeps the derived edition
			// without any error.
			if (launcherConfig.getProductInfo().getEdition() != null)
			{
				ProductEdition edition = fProduct.getProductEdition(aBuildConfig.getProductEdition());
				if (edition != null)
				{
					launcherConfig.getProductInfo().setEdition(aBuildConfig.getProductEdition());
					launcherConfig.getProductInfo().setEditionName(edition.getName());
				}
			}

			File file = new File(aTarget != null ? aTarget : aBuildConfig.getTargetName());
			ProtectionLauncherConfigWriter writer = new ProtectionLauncherConfigWriter(fProduct);
			// Encryption is skipped exactly when the build config's encrypt flag is false, because
			// useEncryption was copied from it above.
			writer.setSkipEncryption(!launcherConfig.isUseEncryption());
			
			// Type 1 writes into the named jar entry of the target file, and type 2 writes the
			// target file directly. Any other type writes nothing and throws nothing, so the build
			// finishes with isSuccess false.
			switch (aBuildConfig.getTargetType())
			{
				case 1:
					writer.write(launcherConfig, file, aBuildConfig.getJarEntryName());
					isSuccess = true;
					break;
				case 2:
					writer.write(launcherConfig, file);
					isSuccess = true;
					break;
			}
		}
		catch (IOException ex)
		{
			fireOnError(ex);
			throw ex;
		}
		finally
		{
			fireBuildFinished(aBuildConfig, isSuccess);
		}
    }
	
    /**
     * Set only through the constructor, and copied into the launcher config's professional flag on
     * every build.
     */
    protected boolean fProfessionalEdition = false;

	/** Build for professional edition?
	 * Default is false
	 */
	protected boolean isProfessionalEdition() {
		return fProfessionalEdition;
	}

	public void build(ProtectionLauncherBuildConfig aBuildConfig) throws IOException
    {
		build(aBuildConfig, null);
    }
	
	/** Add a ProtectionLauncherConfigBuilderListener to the listener list. */
    public void addProtectionLauncherConfigBuilderListener(ProtectionLauncherConfigBuilderListener l) 
    {
        // The listener is added to a clone, which then replaces the field, so a fire loop already
        // holding the old Vector is unaffected. A listener already present (by equals) is not
        // added twice.
        Vector v = this.fProtectionLauncherConfigBuilderListeners == null ? new Vector(2) : 
		   (Vector) this.fProtectionLauncherConfigBuilderListeners.clone();
        if (!v.contains(l)) 
		  {
            v.addElement(l);
            this.fProtectionLauncherConfigBuilderListeners = v;
        }
	 }

    /** Remove a ProtectionLauncherConfigBuilderListener from the listener list. */
    public void removeProtectionLauncherConfigBuilderListener(ProtectionLauncherConfigBuilderListener l) 
    {
        // Removing an absent listener leaves the field untouched. Otherwise a cloned Vector
        // without that listener replaces the field.
        if (this.fProtectionLauncherConfigBuilderListeners != null && this.fProtectionLauncherConfigBuilderListeners.contains(l)) {
            Vector v = (Vector) this.fProtectionLauncherConfigBuilderListeners.clone();
            v.removeElement(l);
            this.fProtectionLauncherConfigBuilderListeners = v;
        }
	 }

    //
    // FIRE EVENT
	 //
	 
    /** 
	  * Reference to a vector of registered ProtectionLauncherConfigBuilderListener. 
	  **/
    transient Vector fProtectionLauncherConfigBuilderListeners;
	 
	 protected void fireBuildStarted(ProtectionLauncherBuildConfig aBuildConfig)
	 {
		 if (this.fProtectionLauncherConfigBuilderListeners != null) 
		 {
			 // Reading the field once into a local, with the count taken up front, keeps the loop
			 // on one snapshot even if listeners are added or removed meanwhile.
			 Vector listeners = this.fProtectionLauncherConfigBuilderListeners;
			 int count = listeners.size();
			 for (int i = 0; i < count; i++)
			 {
				 ((ProtectionLauncherConfigBuilderListener)listeners.elementAt(i)).buildStarted(this, aBuildConfig);
			 }
		 }
	 }
	 
	 protected void fireBuildFinished(ProtectionLauncherBuildConfig aBuildConfig, boolean isSuccess)
	 {
		 if (this.fProtectionLauncherConfigBuilderListeners != null) 
		 {
			 Vector listeners = this.fProtectionLauncherConfigBuilderListeners;
			 int count = listeners.size();
			 for (int i = 0; i < count; i++)
			 {
				 ((ProtectionLauncherConfigBuilderListener)listeners.elementAt(i)).buildFinished(this, aBuildConfig, isSuccess);
			 }
		 }
	 }
	 
	 protected void fireOnError(String aMessage)
	 {
		 if (this.fProtectionLauncherConfigBuilderListeners != null) 
		 {
			 Vector listeners = this.fProtectionLauncherConfigBuilderListeners;
			 int count = listeners.size();
			 for (int i = 0; i < count; i++)
			 {
				 ((ProtectionLauncherConfigBuilderListener)listeners.elementAt(i)).onError(this, aMessage);
			 }
		 }
	 }
	 
	 protected void fireOnError(Throwable anException)
	 {
		 if (this.fProtectionLauncherConfigBuilderListeners != null) 
		 {
			 Vector listeners = this.fProtectionLauncherConfigBuilderListeners;
			 int count = listeners.size();
			 for (int i = 0; i < count; i++)
			 {
				 ((ProtectionLauncherConfigBuilderListener)listeners.elementAt(i)).onError(this, anException);
			 }
		 }
	 }
	 
	 
}
