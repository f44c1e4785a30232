/*
 * Keeps, in one process-wide instance, the user, breeder and bank ledger data gathered during
 * checkout, and renders them as HTML fragments for display. Each HTML getter writes its values one
 * per line, separated by "<br>", and returns an empty string when the section it reads is null.
 * The fields start as empty objects, but the setters accept any value, including null.
 */
package de.norbenor.smarthorses.modules.account.model;

import de.norbenor.smarthorses.modules.account.vo.Breeder;
import de.norbenor.smarthorses.modules.account.vo.PayOptionLedger;
import de.norbenor.smarthorses.modules.account.vo.User;
import de.norbenor.smarthorses.vo.Address;

public class AccountCheckoutViewModel {
	
    /**
     * The instance is created eagerly and shared, so every screen sees the same data until a
     * setter replaces it.
     */
    private static final AccountCheckoutViewModel ourInstance = new AccountCheckoutViewModel();
    private User user = new User();
    private Breeder breeder = new Breeder();
    private PayOptionLedger payOptionLedger = new PayOptionLedger();

    public static AccountCheckoutViewModel getInstance() {
        return ourInstance;
    }

    private AccountCheckoutViewModel() {
    }

    /**
     * Liest das objekt User
     * @return User
     */
    public User getUser() {
        return this.user;
    }

    /**
     * Setzt das objekt User
     * @param user User
     */
    public void setUser(User user) {
        this.user = user;
    }

    public PayOptionLedger getPayOptionLedger() {
        return this.payOptionLedger;
    }

    public void setPayOptionLedger(PayOptionLedger payOptionLedger) {
        this.payOptionLedger = payOptionLedger;
    }

	/**
	 * Liest das objekt Breeder
	 * @return Breeder
	 */
	public Breeder getBreeder() {
		return breeder;
	}

	/**
	 * Setzt das objekt Breeder
	 * @param breeder Breeder
	 */
	public void setBreeder(Breeder breeder) {
		this.breeder = breeder;
	}
	
    /**
     * Output order is full name, street and house number, zip and city, state, country, then
     * email; the user and address parts are checked independently, so either can appear without
     * the other.
     */
    public String getPersonalDataAsHTML(){
        StringBuilder builder = new StringBuilder();
		
		User user = getUser();
		
		if (user != null) {
			builder.append(user.getFullname());
			builder.append("<br>");
		}
		
		if (this.getBreeder() != null && this.getBreeder().address != null) {
			Address address = getBreeder().address;
			
			builder.append(address.street);
			builder.append(" ");
			builder.append(address.hsnr);
			builder.append("<br>");
			
			builder.append(address.zip);
			builder.append(" ");
			builder.append(address.city);
			builder.append("<br>");
			
			builder.append(address.state);
			builder.append("<br>");
			
			builder.append(address.country);
			builder.append("<br>");
		}
		
		// The user is read again under the same null test as above, so the email appears exactly
		// when the name does.
		if ((user = getUser()) != null) {
			builder.append(user.email);
			builder.append("<br>");
		}
		

		return builder.toString();
	}
    /**
     * Produces four lines in this order: institution, IBAN, BIC, holder.
     */
    public String getBankDataAsHTML(){
        StringBuilder builder = new StringBuilder();

        if (this.payOptionLedger != null) {
            builder.append(this.payOptionLedger.institution);
            builder.append("<br>");

            builder.append(this.payOptionLedger.iban);
            builder.append("<br>");

            builder.append(this.payOptionLedger.bic);
            builder.append("<br>");

            builder.append(this.payOptionLedger.holder);
            builder.append("<br>");

        }

        return builder.toString();
    }
	public String getCompanyDataAsHTML(){
		StringBuilder builder = new StringBuilder();
		
		// Both the breeder and its customer_business must be set; otherwise the result is an empty
		// string.
		if (this.breeder != null && this.breeder.customer_business != null) {
			builder.append(this.breeder.customer_business.company_name);
			builder.append("<br>");
			
			builder.append(this.breeder.customer_business.legal_form);
			builder.append("<br>");
			
			builder.append(this.breeder.customer_business.vatID);
			builder.append("<br>");
			
			builder.append(this.breeder.customer_business.web);
			builder.append("<br>");
		}
		
		return builder.toString();
	}
	
}
