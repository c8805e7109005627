// The barcode module in the example host: its constants and properties, parse of image files,
// then a capture that is cancelled and one that reads the camera's frames until a code shows.
var out = java.lang.System.out;
var barcode = new BarcodeModule();
out.println('FORMAT_QR_CODE ' + barcode.FORMAT_QR_CODE + ', URL ' + barcode.URL);
barcode.displayedMessage = 'Hold the code in the frame';
barcode.setUseLED(true);
out.println('displayedMessage ' + barcode.getDisplayedMessage() + ', useLED ' + barcode.useLED);

barcode.addEventListener('success', function (e) {
	out.println('success: ' + e.result + ', format ' + e.format + ', contentType ' + e.contentType);
});
barcode.addEventListener('error', function (e) {
	out.println('error: ' + e.message);
});
barcode.addEventListener('cancel', function () {
	out.println('cancel');
});

barcode.parse({ image: 'examples/frames/2-qr.png' });
barcode.parse({ image: 'examples/frames/1-blank.png' });

barcode.capture();
barcode.cancel();
barcode.useFrontCamera = true;
barcode.capture();
