// Script injected into the note view page.
