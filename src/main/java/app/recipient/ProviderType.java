/*
 * Names each recipient source and holds its single provider instance, created when the enum loads;
 * ExistingThreads has none, so getProvider returns null for it.
 */
package app.recipient;

public enum ProviderType {
  Identities(new IdentityProvider()),
  ThreadParticipants(new ThreadParticipantsProvider()),
  UserProfiles(new UserProfileProvider()),
  NoteStore(new NoteStoreProvider()),
  EmailContacts(new ContactsProvider(ContactsProvider.ContactKind.EMAIL)),
  PhoneContacts(new ContactsProvider(ContactsProvider.ContactKind.PHONE)),
  ExistingThreads(null),
  RelatedPeople(new RelatedPeopleProvider());

  private RecipientProvider mProvider;
  ProviderType(final RecipientProvider provider) {
    mProvider = provider;
  }

  public RecipientProvider getProvider() {
    return mProvider;
  }
}
