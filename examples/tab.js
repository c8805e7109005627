// Bootstraps the tab module, then opens and closes a tab's window.
require('tab').bootstrap(Titanium);
var tab = new Titanium[''].Tab();
tab.open(new Titanium[''].Window(), { title: 'Home' });
tab.close({ animated: false });
