/*
 * Builds the request addresses for the app's server calls and supplies fixed encryption settings.
 * Each method that takes arguments appends a script name to appMainUrl and adds query values, and
 * every value first passes through Functions.encrypt, so only encrypted parameters leave the
 * device. termsUrl and privacyUrl add a script name with no values, while networkUrl and
 * appDownloadUrl return fixed addresses. appMainUrl reads a system property on every call, so a
 * change to that property affects all later addresses.
 */
package com.zalrelor.kuultext.other;

public class Config {
    /**
     * Supplies encrypt for every query value below; each Config instance creates its own.
     */
    Functions f=new Functions();

    //Network url
    public String networkUrl()
       {return "http://google.com";}

    //Encryption key
    public String encryptionIV() {return "IV_PLACEHOLDER__";}
    public String encryptionKey() {return "KEY_PLACEHOLDER_";}
    public String encryptKey() {return "ENCRYPT_KEY_PLACEHOLDER";}

    //Main url
    public String appMainUrl()
      {return System.getProperty("kuultext.url", "http://api.example/");}

    /**
     * A fixed store listing address, separate from appMainUrl.
     */
    public String appDownloadUrl()
    {return "https://play.google.com/store/apps/details?id=com.zalrelor.kuultext";}

    /**
     * Script names are appended with no separator, so the base must end in a slash, as the default
     * does. A base ending in /api/, for example, gives an address ending in /api/terms.php.
     */
    public String termsUrl(){
        return appMainUrl()+"terms.php";
    }

    public String privacyUrl(){
        return appMainUrl()+"privacy.php";
    }

    /**
     * For username u and password p, the result is the base, then login.php?pin= with the
     * encrypted u, then &pass= with the encrypted p.
     */
    public String loginUrl(String username,String password)
       {return appMainUrl()+"login.php?pin="+f.encrypt(username)+"&pass="+f.encrypt(password);}

    /**
     * The query order is name, phone, pin, pass. The username goes under the key pin, as in
     * loginUrl and reset_passwordUrl.
     */
    public String create_accountUrl(String name, String phone, String username, String password)
    {return appMainUrl()+"signup.php?name="+f.encrypt(name)+"&phone="+f.encrypt(phone)+"&pin="+f.encrypt(username)+"&pass="+f.encrypt(password);}

    public String reset_passwordUrl(String username)
      {return appMainUrl()+"reset_password.php?pin="+f.encrypt(username);}

    /**
     * The session token goes under the key id here and in every later session-based method.
     */
    public String loadUserInfoUrl(String session)
      {return appMainUrl()+"user.php?id="+f.encrypt(session);}

    public String record_firebase_tokenUrl(String session,String firebase_token)
      {return appMainUrl()+"firebase_token.php?id="+f.encrypt(session)+"&ft="+f.encrypt(firebase_token);}

    public String load_recharge_packagesUrl(String session)
      {return appMainUrl()+"recharge_packages.php?id="+f.encrypt(session);}

    /**
     * The quantity arrives as a string and is encrypted like any other value, so nothing here
     * checks that it is numeric.
     */
    public String calculate_recharge_costUrl(String session,String recharge_package,String quantity)
     {return appMainUrl()+"calculate_recharge_cost.php?id="+f.encrypt(session)+"&package="+f.encrypt(recharge_package)+"&qty="+f.encrypt(quantity);}

    public String initiate_momo_payment_promptUrl(String session,String name,String phone,String recharge_package,String quantity)
      {return appMainUrl()+"recharge_momo_payment.php?id="+f.encrypt(session)+"&name="+f.encrypt(name)+"&phone="+f.encrypt(phone)+"&package="+f.encrypt(recharge_package)+"&qty="+f.encrypt(quantity);}

    public String payment_statusUrl(String session,String trans_id)
       {return appMainUrl()+"payment_status.php?id="+f.encrypt(session)+"&trans_id="+f.encrypt(trans_id);}

    public String payment_responseUrl(String session,String trans_id)
       {return appMainUrl()+"payment_response.php?id="+f.encrypt(session)+"&trans_id="+f.encrypt(trans_id);}

    public String topup_by_voucherUrl(String session,String voucher)
     {return appMainUrl()+"recharge_voucher.php?id="+f.encrypt(session)+"&vouch="+f.encrypt(voucher);}

    public String today_messagesUrl(String session)
       {return appMainUrl()+"today_messages.php?id="+f.encrypt(session);}

    public String addContactCategoryUrl(String session,String heading,String desc)
       {return appMainUrl()+"add_contact_category.php?id="+f.encrypt(session)+"&heading="+f.encrypt(heading)+"&desc="+f.encrypt(desc);}

    /**
     * contactCategorylistUrl below differs from this only in its script name.
     */
    public String contactCategoriesUrl(String session)
       {return appMainUrl()+"contact_categories.php?id="+f.encrypt(session);}

    public String contactCategorylistUrl(String session)
       {return appMainUrl()+"contact_categorylist.php?id="+f.encrypt(session);}

    /**
     * The category id goes under catid here, while updateContactCategoryUrl sends its id under
     * cid.
     */
    public String deleteContactCategoryUrl(String session,String categoryId)
    {return appMainUrl()+"delete_contact_category.php?id="+f.encrypt(session)+"&catid="+f.encrypt(categoryId);}

    public String updateContactCategoryUrl(String session,String heading,String desc,String id)
    {return appMainUrl()+"update_contact_category.php?id="+f.encrypt(session)+"&heading="+f.encrypt(heading)+"&desc="+f.encrypt(desc)+"&cid="+f.encrypt(id);}

    public String addContactUrl(String session,String group_id,String name, String phone)
     {return appMainUrl()+"add_contact.php?id="+f.encrypt(session)+"&gid="+f.encrypt(group_id)+"&name="+f.encrypt(name)+"&phone="+f.encrypt(phone);}

    public String contactsUrl(String session,String group_id)
     {return appMainUrl()+"contacts.php?id="+f.encrypt(session)+"&gid="+f.encrypt(group_id);}

    /**
     * Here cid is the contact id, and the category travels as gid.
     */
    public String updateContactUrl(String session,String group_id,String contactid,String name, String phone)
     {return appMainUrl()+"update_contact.php?id="+f.encrypt(session)+"&gid="+f.encrypt(group_id)+"&cid="+f.encrypt(contactid)+"&name="+f.encrypt(name)+"&phone="+f.encrypt(phone);}

    public String deleteContactUrl(String session,String group_id,String contactid)
     {return appMainUrl()+"delete_contact.php?id="+f.encrypt(session)+"&gid="+f.encrypt(group_id)+"&cid="+f.encrypt(contactid);}

    public String addCampaignUrl(String session,String title,String sms)
     {return appMainUrl()+"add_campaign.php?id="+f.encrypt(session)+"&title="+f.encrypt(title)+"&message="+f.encrypt(sms);}

    public String campaignsUrl(String session)
      {return appMainUrl()+"campaigns.php?id="+f.encrypt(session);}

    /**
     * The campaign identifier parameter is named token but goes under the key cid.
     */
    public String deleteCampaignUrl(String session,String token)
    {return appMainUrl()+"delete_campaign.php?id="+f.encrypt(session)+"&cid="+f.encrypt(token);}

    /**
     * The query puts cid before campaign, which differs from the argument order; the values are
     * matched by key, not by position.
     */
    public String updateCampaignUrl(String session,String heading,String campaign,String id)
    {return appMainUrl()+"update_campaign.php?id="+f.encrypt(session)+"&heading="+f.encrypt(heading)+"&cid="+f.encrypt(id)+"&campaign="+f.encrypt(campaign);}

    public String applySenderIdUrl(String session,String sender_id)
     {return appMainUrl()+"apply_senderid.php?id="+f.encrypt(session)+"&sid="+f.encrypt(sender_id);}

    public String sender_idsUrl(String session)
     {return appMainUrl()+"sender_ids.php?id="+f.encrypt(session);}

    public String active_sender_idsUrl(String session)
     {return appMainUrl()+"active_sender_ids.php?id="+f.encrypt(session);}

    public String sendSMSUrl(String session,String sender_id,String phone,String sms)
     {return appMainUrl()+"send_sms.php?id="+f.encrypt(session)+"&sid="+f.encrypt(sender_id)+"&phone="+f.encrypt(phone)+"&sms="+f.encrypt(sms);}

    /**
     * Both bulk methods share the id, sid and catid keys. They differ in the third value: a
     * campaign id under cid here, and the raw message text under sms in sendBulkSMSUrl.
     */
    public String sendBulkSMSFromCampaignUrl(String session,String sender_id,String campaign_id,String contact_category_id)
     {return appMainUrl()+"send_bulk_sms_from_campaign.php?id="+f.encrypt(session)+"&sid="+f.encrypt(sender_id)+"&cid="+f.encrypt(campaign_id)+"&catid="+f.encrypt(contact_category_id);}

    public String sendBulkSMSUrl(String session,String sender_id,String campaign,String contact_category_id)
     {return appMainUrl()+"send_bulk_sms.php?id="+f.encrypt(session)+"&sid="+f.encrypt(sender_id)+"&sms="+f.encrypt(campaign)+"&catid="+f.encrypt(contact_category_id);}

    public String deleteUserTokenUrl(String session)
    {return appMainUrl()+"delete_user_session.php?id="+f.encrypt(session);}

    /**
     * Carries the same inputs the SMS script screen collects: the username as pin, the password as
     * pass, and the destination email.
     */
    public String smsScriptUrl(String session,String username,String password,String email)
    {return appMainUrl()+"sms_script.php?id="+f.encrypt(session)+"&pin="+f.encrypt(username)+"&pass="+f.encrypt(password)+"&email="+f.encrypt(email);}

    public String reportUrl(String session)
    {return appMainUrl()+"report.php?id="+f.encrypt(session);}

    public String announcementsUrl(String session)
    {return appMainUrl()+"announcements.php?id="+f.encrypt(session);}

    public String helpUrl(String session)
    {return appMainUrl()+"help.php?id="+f.encrypt(session);}

    public String loadMinBalanceAlertUrl(String session)
     {return appMainUrl()+"load_min_balance_alert.php?id="+f.encrypt(session);}

    public String updateMinBalanceAlertUrl(String session,String min_units)
     {return appMainUrl()+"min_balance_alert_update.php?id="+f.encrypt(session)+"&mb="+f.encrypt(min_units);}

    /**
     * All three password values are sent; nothing here checks that the new one and its
     * confirmation match.
     */
    public String change_passwordUrl(String session,String cpass, String npass, String cnpass)
     {return appMainUrl()+"change_password.php?id="+f.encrypt(session)+"&cpass="+f.encrypt(cpass)+"&npass="+f.encrypt(npass)+"&cnpass="+f.encrypt(cnpass);}

    public String change_usernameUrl(String session,String cpass, String username, String cusername)
     {return appMainUrl()+"change_username.php?id="+f.encrypt(session)+"&cpass="+f.encrypt(cpass)+"&username="+f.encrypt(username)+"&cusername="+f.encrypt(cusername);}
}
