// Script injected into the note editing page.
