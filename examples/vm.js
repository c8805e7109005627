// Runs code in the global scope through the vm module.
var vm = require('vm'), out = java.lang.System.out;
out.println('6*7 = ' + vm.runInThisContext('6*7'));
vm.runInThisContext('var counter = 1');
out.println('counter + 1 = ' + vm.runInThisContext('counter + 1'));
out.println('Script: ' + new vm.Script('counter * 10', 'f.js').runInThisContext());
try {
	vm.runInThisContext('1 +');
} catch (e) {
	out.println('caught: ' + e);
}
